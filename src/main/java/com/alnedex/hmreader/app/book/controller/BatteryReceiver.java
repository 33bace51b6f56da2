/*
 * Forwards every broadcast it receives, with the whole intent unparsed, to onBatteryChanged on the
 * held BookReadActivity2_ activity, so any reading of the intent happens there.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    BatteryReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onBatteryChanged(intent);
    }
}
