package com.alnedex.hmreader.common.util;

import com.alnedex.hmreader.common.dialog.CountdownDialog;

final class DismissRunnable implements Runnable {

    final CountdownDialog includeDefaultWordDialog;

    final DialogHelper.CountdownCallback callback;

    DismissRunnable(CountdownDialog includeDefaultWordDialog, DialogHelper.CountdownCallback callback) {
        this.includeDefaultWordDialog = includeDefaultWordDialog;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000L);
            if (this.includeDefaultWordDialog.isShowing()) {
                this.includeDefaultWordDialog.dismiss();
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
