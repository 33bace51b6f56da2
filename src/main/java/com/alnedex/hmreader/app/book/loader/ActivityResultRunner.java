/*
 * Resumes a deferred purchase step after a login check reports back: the stored Runnable runs only
 * when the result code is Activity.RESULT_OK, and any other code drops the step without notice.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.common.base.ActivityResultListener;

class ActivityResultRunner implements ActivityResultListener {

    final ChapterPurchaser purchaser;
    final Runnable resumeAction;

    ActivityResultRunner(ChapterPurchaser purchaser, Runnable resumeAction) {
        this.purchaser = purchaser;
        this.resumeAction = resumeAction;
    }

    @Override
    public void onActivityResult(int code, Intent data) {
        if (code == Activity.RESULT_OK) {
            resumeAction.run();
        }
    }
}
