/*
 * Forwards every key event of the forced update dialog to DialogHelper.handleBackPress, with the
 * dialog and context it was built with.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.iflytek.lab.dialog.AlertDialog;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AlertDialog dialog;

    final Context context;

    DialogKeyListener(AlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        DialogHelper.handleBackPress(keyCode, event, this.dialog, this.context);
        // Returning false leaves the event unconsumed, so the dialog's own key handling still
        // runs.
        return false;
    }
}
