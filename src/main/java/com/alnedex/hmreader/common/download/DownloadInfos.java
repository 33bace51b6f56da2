package com.alnedex.hmreader.common.download;

import android.net.Uri;

/**
 * The download provider's view of its downloads with their sizes ("total_bytes").
 */
public class DownloadInfos {

    public static final Uri CONTENT_URI = Uri.parse("content://com.alnedex.hmreader.downloads/download_infos");
}
