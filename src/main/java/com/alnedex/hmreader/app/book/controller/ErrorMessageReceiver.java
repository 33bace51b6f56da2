/*
 * Pulls the "err_msg" extra out of a broadcast and passes it to showMessage on the held
 * BookReadActivity2_ activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ErrorMessageReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    ErrorMessageReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras falls back to an empty Bundle, so the lookup yields null
        // instead of throwing.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String errMsg = extras.getString("err_msg");
        activity.showMessage(errMsg);
    }
}
