package com.alnedex.hmreader.app.shelf.ui;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;

/**
 * Delete of the delete confirm: the selected cells leave the shelf.
 */
class DeleteConfirmListener implements AlertDialog.OnClickListener {

    final ShelfFragment fragment;

    DeleteConfirmListener(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.shelfAdapter.deleteSelected();
    }
}
