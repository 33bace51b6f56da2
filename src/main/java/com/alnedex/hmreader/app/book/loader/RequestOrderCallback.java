/*
 * Passes on the result of loading a chapter whose order was taken. A loaded chapter goes to the
 * listener's onPaySuccess together with the server's order answer. A load error, or a chapter that
 * still asks for payment through either pay-required hook, goes to onPayError. With no listener on
 * the purchaser, each outcome is dropped.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Context;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.iflytek.lab.exception.IflyException;

/**
 * Loads a chapter once its order was taken and hands it to the purchaser's listener as bought; a
 * chapter that still comes unpaid is a failed purchase.
 */
class RequestOrderCallback implements ChapterOrderer.OrderCallback {

    final ChapterPurchaser purchaser;
    /**
     * The server's answer to the order, handed on unchanged beside the loaded chapter.
     */
    final OrderChapterInfo orderInfo;
    final int mode;
    final Context context;
    final Book book;
    final int chapterId;
    final int chapterIndex;

    RequestOrderCallback(ChapterPurchaser purchaser, OrderChapterInfo orderInfo, int mode, Context context, Book book,
            int chapterId, int chapterIndex) {
        this.purchaser = purchaser;
        this.orderInfo = orderInfo;
        this.mode = mode;
        this.context = context;
        this.book = book;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess(TextChapter chapter) {
        if (purchaser.listener != null) {
            purchaser.listener.onPaySuccess(chapter, orderInfo);
        }
    }

    @Override
    public void onLoadFailure(IflyException e) {
        if (purchaser.listener != null) {
            purchaser.listener.onPayError(e);
        }
    }

    @Override
    public void onPayRequired(TextChapter chapter) {
        // Both pay-required hooks end here, so an ordered chapter that loads unpaid reports
        // through the same path as a load error, under the code "unpaid".
        onLoadFailure(new IflyException("unpaid", "章节未购买"));
    }

    @Override
    public void onPayRequiredAlt(TextChapter chapter) {
        onPayRequired(chapter);
    }

    @Override
    public void onLoadEnd() {
    }
}
