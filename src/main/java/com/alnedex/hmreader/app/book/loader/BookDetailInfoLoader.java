package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.book.view.IBookView;

/**
 * The name that the shelf's activities load a book's detail under: a BookDetailPresenter.
 */
public class BookDetailInfoLoader extends BookDetailPresenter {

    public BookDetailInfoLoader(IBookView view) {
        super(view);
    }
}
