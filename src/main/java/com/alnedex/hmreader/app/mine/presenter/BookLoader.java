/*
 * Acts as the ShelfBooksView of a new ShelfPresenter made on each load, so the shelf's own loading
 * logic runs and its three outcomes are passed to the listener. The listener always hears
 * onBookLoadStart before that presenter is asked to load.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.mine.view.BookLoadListener;
import com.alnedex.hmreader.app.shelf.presenter.ShelfPresenter;
import com.alnedex.hmreader.app.shelf.view.ShelfBooksView;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * Reads the shelf's books from the local store, as the shelf does, for a listener.
 */
public class BookLoader implements ShelfBooksView {

    private final BookLoadListener listener;

    public BookLoader(BookLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onBookLoadStart();
        // A fresh presenter is made on every call, so this loader keeps no state between loads.
        new ShelfPresenter(this).loadBooks();
    }

    @Override
    public void onBooksLoaded(List<Book> books) {
        listener.onBooksLoaded(books);
    }

    @Override
    public void onBooksEmpty() {
        listener.onBooksEmpty();
    }

    @Override
    public void onLoadError(IflyException exception) {
        // The exception is dropped; the listener only learns that loading failed.
        listener.onBookLoadFailed();
    }
}
