package com.alnedex.hmreader.app.book.model;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.db.BuyRecordManager;

/**
 * The book's record in the local store.
 */
public class BookModel {

    /** Stores the book as it is now: where it is read or heard, and how. */
    public static void update(Book book) {
        if (book != null) {
            BuyRecordManager.getInstance().saveBook(book);
        }
    }
}
