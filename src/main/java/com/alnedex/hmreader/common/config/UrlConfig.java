/*
 * Builds the server URLs the app requests. The config endpoint always starts from SERVER_URL, the
 * fixed base. Every other endpoint starts from service(), which reads the stored ConfigInfo again
 * on each call: it uses the config's service URL when that is set, and SERVER_URL otherwise. So
 * until a config with a service URL is stored, every request goes to SERVER_URL. Each getter
 * appends a fixed path with no leading slash, so a base must end in "/", as SERVER_URL does.
 */
package com.alnedex.hmreader.common.config;

import android.text.TextUtils;

import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.iflytek.business.common.serverinterface.VersionInfo;

/**
 * The server's request URLs. The config comes from SERVER_URL, under the plugin server's setting
 * (the system property "plugin.server.url"); later requests go to the config's service base once
 * it is known.
 */
public class UrlConfig {

    /**
     * Built once, when the class loads, from the plugin server's base with "hm/" appended.
     */
    public static final String SERVER_URL = VersionInfo.PLUGIN_SERVER_URL + "hm/";

    /**
     * Nothing is cached here, so a config stored later applies to the next URL built. A null
     * config, or a service URL that is null or "", falls back to SERVER_URL. For example, a
     * service URL "B/" gives "B/tabs" from getTabListUrl, and no config gives SERVER_URL + "tabs".
     */
    private static String service() {
        ConfigInfo config = AppConfigUtil.getConfig();
        return config == null || TextUtils.isEmpty(config.getServiceUrl()) ? SERVER_URL : config.getServiceUrl();
    }

    /**
     * Uses SERVER_URL rather than service(), because the service base is only known once the
     * config fetched from this URL is stored.
     */
    public static String getConfigUrl() {
        return SERVER_URL + "config";
    }

    public static String getTabListUrl() {
        return service() + "tabs";
    }

    public static String getChannelListUrl() {
        return service() + "channels";
    }

    public static String getActivityInfoUrl() {
        return service() + "activity/info";
    }

    /**
     * The URL ActivityDialog posts to when the user joins an activity.
     */
    public static String getParticipateUrl() {
        return service() + "activity/participate";
    }

    public static String getBalanceUrl() {
        return service() + "balance";
    }

    public static String getOrderSyncUrl() {
        return service() + "order/sync";
    }

    public static String getAdContentUrl() {
        return service() + "ad/content";
    }

    public static String getBookDetailUrl() {
        return service() + "book/detail";
    }

    public static String getOppPositionsUrl() {
        return service() + "opp/positions";
    }

    public static String getOppParticipateUrl() {
        return service() + "opp/participate";
    }

    public static String getVisitUrl() {
        return service() + "user/visit";
    }

    public static String getShelfSyncUrl() {
        return service() + "shelf/sync";
    }

    public static String getShelfDeleteUrl() {
        return service() + "shelf/delete";
    }

    public static String getBookInfoUrl() {
        return service() + "book/info";
    }

    public static String getHotKeysUrl() {
        return service() + "search/hotkeys";
    }

    public static String getSuggestUrl() {
        return service() + "search/suggest";
    }

    public static String getSearchBooksUrl() {
        return service() + "search/books";
    }

    public static String getSearchArticlesUrl() {
        return service() + "search/articles";
    }

    public static String getChapterListUrl() {
        return service() + "book/catalog";
    }

    public static String getChapterContentUrl() {
        return service() + "book/chapter";
    }

    public static String getChapterFeedbackUrl() {
        return service() + "feedback/chapter";
    }

    public static String getChargeInfoUrl() {
        return service() + "chapter/charge";
    }

    public static String getChapterOrderUrl() {
        return service() + "chapter/order";
    }

    public static String getAudioCatalogUrl() {
        return service() + "audio/catalog";
    }

    public static String getAudioLrcUrl() {
        return service() + "audio/lrc";
    }

    public static String getAnchorListUrl() {
        return service() + "anchors";
    }
}
