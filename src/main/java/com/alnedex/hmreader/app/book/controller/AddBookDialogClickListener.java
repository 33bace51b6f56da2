/*
 * Handles the confirm button of a dialog by making sure the activity's book is kept in the
 * purchase-record store, then closes the reader.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.db.BuyRecordManager;

class AddBookDialogClickListener implements AlertDialog.OnClickListener {

    final BookReadActivity activity;

    AddBookDialogClickListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Book book = BuyRecordManager.getInstance().findBook(this.activity.book.getBookId());
        // An existing record is reused and made visible again, and the activity's book field is
        // swapped to that stored copy; otherwise the in-memory book is added as a new record.
        if (book != null) {
            book.setVisibility(true);
            this.activity.book = book;
            BuyRecordManager.getInstance().saveBook(book);
        } else {
            BuyRecordManager.getInstance().addBook(this.activity.book);
        }
        this.activity.finish();
    }
}
