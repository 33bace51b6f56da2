package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * The app's state from the server: its config, which holds the bases that relative image and page
 * URLs are resolved against, the signed-in account, and when the shelf last synced.
 */
public class AppConfigUtil {

    public static User account;

    /** Whether the user is signed in (LoginHelper keeps it). */
    public static boolean loggedIn;

    /** A debug build's switch: it lets VT9 purchases go on without sign-in. Nothing sets it in this build. */
    public static boolean isDebugMode;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /** Whether charged chapters are ordered without asking. */
    public static boolean autoBuy;

    /** The kind of anchors the app lists (Anchor.ANCHOR_TYPE_NEW or ANCHOR_TYPE_OLD). */
    public static int anchorMode = 1;

    private static ConfigInfo config;

    public static ConfigInfo getConfig() {
        return config;
    }

    public static void updateConfig(ConfigInfo configInfo) {
        config = configInfo;
    }

    /** A channel's page URL: relative ones are resolved against the config's page base. */
    public static String formatUrl(String url) {
        return resolve(config == null ? null : config.getPageUrl(), url);
    }

    /** An image URL: relative ones are resolved against the config's image (OSS) base. */
    public static String getAbsoluteUrl(String url) {
        return resolve(config == null ? null : config.getOss(), url);
    }

    /** A link's URL: relative ones are resolved against the config's page base. */
    public static String getAbsoluteLinkUrl(String url) {
        return formatUrl(url);
    }

    /**
     * Whether the shelf syncs with the server now: once a day. A yes counts as the day's sync.
     */
    public static boolean shouldSync() {
        long now = System.currentTimeMillis();
        if (now - PreferenceUtils.getInstance().getLong("shelf_sync_time") < DateUtils.DAY_IN_MILLIS) {
            return false;
        }
        PreferenceUtils.getInstance().putLong("shelf_sync_time", now);
        return true;
    }

    /** The reader's night mode, which ReaderConfig reads. */
    public static void setNightMode(Context context, boolean nightMode) {
        PreferenceUtils.getInstance().putBoolean(ReaderConfig.KEY_NIGHT_MODE, nightMode);
    }

    /** Whether the reader asks the server for newer chapters past the last one (on unless turned off). */
    public static boolean isAutoLoadNextEnabled() {
        return PreferenceUtils.getInstance().getBoolean("auto_load_next", true);
    }

    private static String resolve(String base, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(base) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        return base.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
    }
}
