package com.alnedex.hmreader.app.shelf.ui;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.db.BuyRecordManager;

/**
 * Stores an opened book with its new read time, off the UI thread.
 */
class SaveReadTimeTask implements Runnable {

    final ShelfFragment fragment;
    final Book book;

    SaveReadTimeTask(ShelfFragment fragment, Book book) {
        this.fragment = fragment;
        this.book = book;
    }

    @Override
    public void run() {
        BuyRecordManager.getInstance().saveBook(book);
    }
}
