package com.alnedex.hmreader.app.shelf.ui;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.db.BuyRecordManager;

/**
 * Stores an opened book's new read time and update flag, off the UI thread. A stored record keeps
 * the rest (the reader writes the reading position to it); a book without one is stored whole.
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
        Book stored = BuyRecordManager.getInstance().findBook(book.getBookId());
        if (stored != null) {
            stored.setLastReadTime(book.getLastReadTime());
            stored.setUpdateStatus(book.getUpdateStatus());
        }
        BuyRecordManager.getInstance().saveBook(stored != null ? stored : book);
    }
}
