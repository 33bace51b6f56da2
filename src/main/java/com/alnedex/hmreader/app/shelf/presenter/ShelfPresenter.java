/*
 * Reads the shelf's books from BuyRecordManager on a background executor, then posts the list to
 * the UI thread, so the view is only called there. An empty list produces two calls: onBooksEmpty,
 * then onBooksLoaded with that same empty list.
 */
package com.alnedex.hmreader.app.shelf.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.shelf.view.ShelfBooksView;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.util.handler.Dispatch;

import java.util.List;

/**
 * Reads the shelf's books from the local store off the UI thread and hands them to the view on it.
 */
public class ShelfPresenter {

    private final ShelfBooksView view;

    public ShelfPresenter(ShelfBooksView view) {
        this.view = view;
    }

    public void loadBooks() {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Book> books = BuyRecordManager.getInstance().getShelfBooks();
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // There is no else here, so an empty list still reaches onBooksLoaded
                        // right after onBooksEmpty.
                        if (books.isEmpty()) {
                            view.onBooksEmpty();
                        }
                        view.onBooksLoaded(books);
                    }
                });
            }
        });
    }
}
