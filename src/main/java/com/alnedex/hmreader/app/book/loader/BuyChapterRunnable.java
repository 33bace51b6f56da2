/*
 * Opens the buy dialog for one chapter when run, so that the step can wait until a login check
 * returns; each run creates a fresh BuyResultCallback to handle the dialog's result.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BuyDialog;
import com.alnedex.hmreader.common.base.ActivityStarter;

class BuyChapterRunnable implements Runnable {

    final ChapterPurchaser purchaser;
    final Activity activity;
    final ActivityStarter host;
    final Book book;
    final TextChapter chapter;
    /**
     * Holds the single flag from checkAutoBuyAndPurchase, which ChapterPurchaser fills with the
     * isVip value.
     */
    final boolean flag;
    final int index;
    final ActivityInfo activityInfo;

    BuyChapterRunnable(ChapterPurchaser purchaser, Activity activity, ActivityStarter host, Book book,
            TextChapter chapter, boolean flag, int index, ActivityInfo activityInfo) {
        this.purchaser = purchaser;
        this.activity = activity;
        this.host = host;
        this.book = book;
        this.chapter = chapter;
        this.flag = flag;
        this.index = index;
        this.activityInfo = activityInfo;
    }

    @Override
    public void run() {
        // When the dialog returns, the callback reads book, chapter, index and activity back from
        // this runnable.
        BuyResultCallback callback = new BuyResultCallback(this);
        BuyDialog.startForResult(activity, host, book, chapter, flag, callback, activityInfo);
    }
}
