/*
 * Reads the "flip_mode" int extra from a broadcast and passes it to onFlipModeChanged on the held
 * BookReadActivity2_ activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class FlipModeReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    FlipModeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // A missing extra, or an intent with no extras, yields 0 here.
        int flipMode = extras.getInt("flip_mode");
        activity.onFlipModeChanged(flipMode);
    }
}
