package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.pay.ChapterPayRequest;
import com.alnedex.hmreader.app.book.pay.PayListener;

/**
 * Orders a chapter of a VT9 book (index: its place in the book); the server answers with the
 * chapter and its text.
 */
public class ChapterPayTask extends OrderPayTask {

    public ChapterPayTask(PayListener listener, ChapterPayRequest request) {
        super(listener, request);
    }

    public void pay(Book book, TextChapter chapter, int index) {
        payChapter(book, chapter);
    }
}
