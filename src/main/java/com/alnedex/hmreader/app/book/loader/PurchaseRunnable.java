package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.pay.ScopePayRequest;

/**
 * Orders count chapters from the chapter (the whole book when it charges by book) at the server's
 * price, for a batch download; the purchaser's listener hears the result as for an automatic
 * purchase.
 */
class PurchaseRunnable implements Runnable {

    final ChapterPurchaser purchaser;
    final Book book;
    final TextChapter chapter;
    final int code;
    final int count;

    PurchaseRunnable(ChapterPurchaser purchaser, Book book, TextChapter chapter, int code, int count) {
        this.purchaser = purchaser;
        this.book = book;
        this.chapter = chapter;
        this.code = code;
        this.count = count;
    }

    @Override
    public void run() {
        AutoPayCallback payListener = new AutoPayCallback(purchaser, book, chapter, count, 0, null, 0, null);
        new OrderPayTask(payListener, new ScopePayRequest(book, String.valueOf(count), null))
                .payBatch(book, String.valueOf(chapter.getChapterId()), count);
    }
}
