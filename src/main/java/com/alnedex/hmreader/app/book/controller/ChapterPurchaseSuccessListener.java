/*
 * On a successful chapter purchase, records the activity's book in the purchase store and displays
 * the returned chapter in the book view; start and end are no-ops and failure only logs.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.db.BuyRecordManager;

class ChapterPurchaseSuccessListener implements ChapterLoader.ChapterPayListener {

    final BookReadActivity activity;

    ChapterPurchaseSuccessListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPayStart() {
    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo chapterInfo) {
        BuyRecordManager.getInstance().addBook(this.activity.book);
        this.activity.bookView.showChapter(textChapter, true);
    }

    @Override
    public void onPayFailure(IflyException e) {
        // No message reaches the user on failure, unlike ChapterPayErrorListener.
        Logging.d("jdoe", "onPayFailure");
    }

    @Override
    public void onPayEnd() {
    }
}
