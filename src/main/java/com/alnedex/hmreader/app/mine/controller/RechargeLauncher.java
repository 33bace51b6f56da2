/*
 * Both public methods share one private builder and differ only in the relative page they pass.
 * The builder turns that page into a full address, starts the web view through the given starter
 * under a single request code, and translates the code the page closes with before the caller
 * hears it.
 */
package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.common.controller.HMWebViewActivity_;
import com.alnedex.hmreader.common.base.ActivityResultListener;
import com.alnedex.hmreader.common.base.ActivityStarter;
import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * Opens the recharge page (the server's hm-recharge.html; the VT9 system's with type=vt9) from a
 * screen; the listener hears RESULT_OK once a recharge there was paid (the page closes with 20),
 * else RESULT_CANCELED.
 */
public class RechargeLauncher {

    static final int REQUEST_RECHARGE = 22;

    public static void startRecharge(Activity activity, ActivityStarter starter, ActivityResultListener listener, ActivityInfo activityInfo) {
        start(activity, starter, listener, activityInfo, "hm-recharge.html");
    }

    public static void startVt9Recharge(Activity activity, ActivityStarter starter, ActivityResultListener listener, ActivityInfo activityInfo) {
        start(activity, starter, listener, activityInfo, "hm-recharge.html?type=vt9");
    }

    /**
     * page is relative; AppConfigUtil.formatUrl turns it into the address the web view loads, the
     * title comes from the app's strings, and activityInfo travels along as an extra for the
     * opened screen.
     */
    private static void start(Activity activity, ActivityStarter starter, final ActivityResultListener listener, ActivityInfo activityInfo, String page) {
        Intent intent = new Intent(activity, HMWebViewActivity_.class).putExtra("title", activity.getString(R.string.recharge_title))
                .putExtra("url", AppConfigUtil.formatUrl(page)).putExtra("activityInfo", activityInfo);
        starter.start(REQUEST_RECHARGE, intent, new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any code but 20 counts as canceled; for example a page that closes with
                // RESULT_OK itself, which is -1, reaches the listener as RESULT_CANCELED. The
                // listener is called without a null check, so callers must pass one.
                listener.onActivityResult(resultCode == 20 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }
}
