/*
 * Opens the reader's error feedback dialog whenever a broadcast arrives; the intent and its extras
 * are never read.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast triggers a book error report.
 */
class ReportErrorReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    ReportErrorReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showErrorFeedbackDialog();
    }
}
