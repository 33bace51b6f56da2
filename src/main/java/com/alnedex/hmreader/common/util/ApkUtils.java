package com.alnedex.hmreader.common.util;

import android.content.Context;

/**
 * Installers that the app downloads.
 */
public class ApkUtils {

    /** Whether the installer at the address has been downloaded in full. */
    public static boolean isApkDownloaded(Context context, String downloadUrl, String apkName) {
        return DownloadHelper.isDownloaded(context, downloadUrl, apkName);
    }
}
