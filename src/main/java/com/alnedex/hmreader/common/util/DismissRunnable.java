/*
 * Closes a countdown dialog three seconds after it starts, away from the calling thread, and then
 * fires the optional timeout callback.
 */
package com.alnedex.hmreader.common.util;

import com.alnedex.hmreader.common.dialog.CountdownDialog;

final class DismissRunnable implements Runnable {

    final CountdownDialog countdownDialog;

    final DialogHelper.CountdownCallback callback;

    DismissRunnable(CountdownDialog countdownDialog, DialogHelper.CountdownCallback callback) {
        this.countdownDialog = countdownDialog;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000L);
            // If the dialog was already closed by then, nothing happens and the callback is not
            // called.
            if (this.countdownDialog.isShowing()) {
                this.countdownDialog.dismiss();
                if (this.callback != null) {
                    this.callback.onTimeout();
                }
                return;
            }
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
            return;
        }
    }
}
