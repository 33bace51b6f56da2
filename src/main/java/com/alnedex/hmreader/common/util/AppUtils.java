package com.alnedex.hmreader.common.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen and link helpers.
 */
public class AppUtils {

    /** Hides the status bar (true) or shows it again. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** A page link resolved against the config's page base. */
    public static String buildH5Url(String url) {
        return AppConfigUtil.getAbsoluteLinkUrl(url);
    }
}
