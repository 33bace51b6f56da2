/*
 * Lets a broadcast tell the reader that feedback was sent, ending in the same onFeedbackSuccess as
 * the dialog's own success path.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores the intent's contents and calls onFeedbackSuccess for every broadcast.
 */
class FeedbackSentReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    FeedbackSentReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onFeedbackSuccess();
    }
}
