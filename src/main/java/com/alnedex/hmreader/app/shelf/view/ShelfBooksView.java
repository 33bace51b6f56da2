package com.alnedex.hmreader.app.shelf.view;

import com.alnedex.hmreader.app.bean.Book;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * The shelf's books as the local store gives them.
 */
public interface ShelfBooksView {

    /** The list may be empty; onBooksEmpty comes first then. */
    void onBooksLoaded(List<Book> books);

    void onBooksEmpty();

    void onLoadError(IflyException exception);
}
