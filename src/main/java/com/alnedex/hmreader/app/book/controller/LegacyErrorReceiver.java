/*
 * Handles its broadcast the same way as ErrorMessageReceiver: the "err_msg" extra is read from the
 * intent and passed to showMessage on the held BookReadActivity2_ activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class LegacyErrorReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    LegacyErrorReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falling back to an empty Bundle keeps an intent without extras from throwing.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // A missing "err_msg" extra passes null to showMessage.
        String errMsg = extras.getString("err_msg");
        activity.showMessage(errMsg);
    }
}
