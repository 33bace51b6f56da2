package com.alnedex.hmreader.app.mine.update;

import java.io.File;

/**
 * Told when an app's package is downloaded and ready to install.
 */
public interface ApkDownloadListener {

    void onApkReady(File apkFile);
}
