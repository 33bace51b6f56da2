/*
 * When the dialog it is attached to is dismissed, marks the activity's read menu as hidden so the
 * activity's menu state follows the dialog.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.DialogInterface;

class ReaderDismissListener implements DialogInterface.OnDismissListener {

    final BookReadActivity activity;

    ReaderDismissListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.setReadMenuVisible(false);
    }
}
