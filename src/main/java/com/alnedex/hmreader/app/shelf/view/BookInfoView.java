package com.alnedex.hmreader.app.shelf.view;

import com.alnedex.hmreader.app.bean.Book;

/**
 * A shelf book refreshed from the server before it opens.
 */
public interface BookInfoView {

    void showLoading();

    void hideLoading();

    /** The refreshed book; null when the server no longer has it on sale. */
    void onBookUpdated(String bookId, Book book);
}
