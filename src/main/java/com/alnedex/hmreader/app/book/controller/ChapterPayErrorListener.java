/*
 * Pay listener that, after a successful chapter purchase, stores the activity's book in the
 * purchase records and shows the bought chapter in the book view, and on failure shows the
 * exception's message to the user.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.db.BuyRecordManager;

class ChapterPayErrorListener implements ChapterLoader.ChapterPayListener {

    final BookReadActivity activity;

    ChapterPayErrorListener(BookReadActivity activity) {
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
        // A null exception produces no message at all.
        if (e != null) {
            this.activity.showError(e.getMessage());
        }
    }

    @Override
    public void onPayEnd() {
    }
}
