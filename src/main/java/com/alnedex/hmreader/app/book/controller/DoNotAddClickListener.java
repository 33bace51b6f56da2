/*
 * Removes the activity's current book from the purchase records and closes the reader;
 * AddBookDialogClickListener handles the opposite choice.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.common.db.BuyRecordManager;

import java.util.Collections;

class DoNotAddClickListener implements AlertDialog.OnClickListener {

    final BookReadActivity activity;

    DoNotAddClickListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The book is wrapped in a one-element list because deleteBooks takes a collection.
        BuyRecordManager.getInstance().deleteBooks(Collections.singletonList(this.activity.book));
        this.activity.finish();
    }
}
