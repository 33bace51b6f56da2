package com.alnedex.hmreader.common.download;

import android.net.Uri;

/**
 * The download provider's table of downloads: a row asks for a file ("uri" to "_data"); the
 * provider reports its "status", an HTTP-like code (1xx while it is still going on).
 */
public class Downloads {

    public static final Uri CONTENT_URI = Uri.parse("content://com.alnedex.hmreader.downloads/downloads");

    public static boolean isRunning(int status) {
        return status >= 100 && status < 200;
    }
}
