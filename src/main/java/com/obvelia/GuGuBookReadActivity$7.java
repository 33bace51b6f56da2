package com.obvelia;

import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.util.log.Logging;

/**
 * Listener for the automatic chapter cache. The caching flag is true from onStart until onError or
 * onSuccess clears it.
 */
class GuGuBookReadActivity$7 implements IChapterDownloadListener {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$7(GuGuBookReadActivity guGuBookReadActivity) {
        this.activity = guGuBookReadActivity;
    }

    @Override // com.iflytek.business.content.download.IChapterDownloadListener
    public void onStart() {
        GuGuBookReadActivity.setChapterCaching(this.activity, true);
        Logging.d(GuGuBookReadActivity.TAG, "startAutoCacheChapter onStart");
    }

    @Override // com.iflytek.business.content.download.IChapterDownloadListener
    public void onError(int error) {
        Logging.d(GuGuBookReadActivity.TAG, "startAutoCacheChapter   onError error : " + error);
        GuGuBookReadActivity.setChapterCaching(this.activity, false);
    }

    @Override // com.iflytek.business.content.download.IChapterDownloadListener
    public void onSuccess(String localPath) {
        GuGuBookReadActivity.setChapterCaching(this.activity, false);
        Logging.d(GuGuBookReadActivity.TAG, "startAutoCacheChapter   mChapterDownloadListener onSuccess ");
        // Status is refreshed only on success, after the flag is cleared; progress reports are
        // ignored.
        this.activity.updateChapterDownloadStatus();
    }

    @Override // com.iflytek.business.content.download.IChapterDownloadListener
    public void onProgress(int fileLength, int readLength, int percent, int speed) {
    }
}
