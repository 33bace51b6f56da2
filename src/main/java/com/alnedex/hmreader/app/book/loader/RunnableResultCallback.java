/*
 * Runs the stored step once a login check returns, whatever the result code and Intent, so the
 * step goes ahead even on a result other than RESULT_OK.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Intent;

import com.alnedex.hmreader.common.base.ActivityResultListener;

class RunnableResultCallback implements ActivityResultListener {

    final ChapterPurchaser purchaser;
    final Runnable resumeAction;

    RunnableResultCallback(ChapterPurchaser purchaser, Runnable resumeAction) {
        this.purchaser = purchaser;
        this.resumeAction = resumeAction;
    }

    @Override
    public void onActivityResult(int result, Intent data) {
        resumeAction.run();
    }
}
