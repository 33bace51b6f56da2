/*
 * Resumes an automatic payment after a login check. On RESULT_OK it calls
 * ChapterPurchaser.doPurchase with the stored book, chapter, index, flag and activity info; any
 * other result drops the payment without notifying the listener.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.ActivityResultListener;

class PayResultCallback implements ActivityResultListener {

    final ChapterPurchaser purchaser;
    final Activity activity;
    final Book book;
    final TextChapter chapter;
    final int index;
    /**
     * Holds the isVip flag from checkAutoBuyAndPurchase, which doPurchase receives.
     */
    final boolean autoBuy;
    final ActivityInfo activityInfo;

    PayResultCallback(ChapterPurchaser purchaser, Activity activity, Book book, TextChapter chapter, int index,
            boolean autoBuy, ActivityInfo activityInfo) {
        this.purchaser = purchaser;
        this.activity = activity;
        this.book = book;
        this.chapter = chapter;
        this.index = index;
        this.autoBuy = autoBuy;
        this.activityInfo = activityInfo;
    }

    @Override
    public void onActivityResult(int code, Intent data) {
        // The stored activity is reused for doPurchase, which also passes it on to AutoPayCallback
        // for the charge statistic.
        if (code == Activity.RESULT_OK) {
            purchaser.doPurchase(activity, book, chapter, index, autoBuy, activityInfo);
        }
    }
}
