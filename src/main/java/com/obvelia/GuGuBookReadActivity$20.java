package com.obvelia;

import com.iflytek.business.content.download.ICatalogDownloadListener;

/**
 * Catalog download listener whose callbacks all do nothing, so its errors and results are ignored.
 */
class GuGuBookReadActivity$20 implements ICatalogDownloadListener {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$20(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String result) {
    }
}
