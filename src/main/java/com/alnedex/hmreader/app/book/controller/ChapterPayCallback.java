/*
 * Handles the result of a purchase started from ChapterLoadCallback: on success the book is
 * recorded as bought and the chapter is delivered to the original request's callback with the same
 * current-chapter flag, while a failure is only logged.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.db.BuyRecordManager;

class ChapterPayCallback implements ChapterLoader.ChapterPayListener {

    final ChapterLoadCallback parent;

    ChapterPayCallback(ChapterLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onPayStart() {
    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo chapterInfo) {
        // The book is recorded before the chapter is delivered; start and end need no action.
        BuyRecordManager.getInstance().addBook(this.parent.book);
        this.parent.callback.onChapterLoaded(textChapter, this.parent.isCurrentChapter);
    }

    @Override
    public void onPayFailure(IflyException e) {
        Logging.d("jdoe", "onPayFailure");
    }

    @Override
    public void onPayEnd() {
    }
}
