/*
 * Forwards each of the four purchase events (start, success, failure, end) unchanged to the
 * PayCallback it was built with; the activity and chapter are only kept, never read here.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.iflytek.lab.exception.IflyException;

/**
 * The reader's listener of a chapter's purchase: it hands each step on to the listener that asked
 * for the purchase.
 */
class ChapterBuyCallback implements ChapterLoader.ChapterPayListener {

    final BookReadActivity activity;
    /**
     * Receives every event and must not be null, since each method calls it without a check.
     */
    final ChapterLoader.PayCallback listener;
    final TextChapter chapter;

    ChapterBuyCallback(BookReadActivity activity, ChapterLoader.PayCallback listener, TextChapter chapter) {
        this.activity = activity;
        this.listener = listener;
        this.chapter = chapter;
    }

    @Override
    public void onPayStart() {
        listener.onPayStart();
    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderInfo) {
        listener.onPaySuccess(textChapter, orderInfo);
    }

    @Override
    public void onPayFailure(IflyException e) {
        listener.onPayFailure(e);
    }

    @Override
    public void onPayEnd() {
        listener.onPayEnd();
    }
}
