package com.alnedex.hmreader.app.mine.view;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * The shelf's books as BookLoader reads them from the local store.
 */
public interface BookLoadListener {

    void onBookLoadStart();

    /** The list may be empty; onBooksEmpty comes first then. */
    void onBooksLoaded(List<Book> books);

    void onBooksEmpty();

    void onBookLoadFailed();
}
