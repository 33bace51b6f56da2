package com.alnedex.hmreader.app.shelf.ui;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;

/**
 * Cancel of the delete confirm: the dialog closes and the shelf stays in edit mode.
 */
class DeleteCancelListener implements AlertDialog.OnClickListener {

    final ShelfFragment fragment;

    DeleteCancelListener(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
