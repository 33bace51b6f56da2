/*
 * Handles the confirm button of the off-shelf warning: it deletes one book from the local store,
 * then reloads the shelf.
 */
package com.alnedex.hmreader.app.shelf.ui;

import android.view.View;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.iflytek.lab.dialog.AlertDialog;

import java.util.Collections;

/**
 * Yes of the off-shelf warning: the book leaves the shelf.
 */
class OffShelfConfirmListener implements AlertDialog.OnClickListener {

    final ShelfFragment fragment;
    final String bookId;

    OffShelfConfirmListener(ShelfFragment fragment, String bookId) {
        this.fragment = fragment;
        this.bookId = bookId;
    }

    @Override
    public void onClick(View view) {
        // Only bookId is filled in on the Book handed to deleteBooks.
        Book book = new Book();
        book.bookId = bookId;
        BuyRecordManager.getInstance().deleteBooks(Collections.singletonList(book));
        // The reload runs after deleteBooks returns, so it reads the store after the removal call.
        fragment.refreshShelf();
    }
}
