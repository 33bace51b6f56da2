/*
 * Applies a play-mode change from a broadcast by reading the playTime extra and passing it to the
 * reader activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class LegacyPlayModeReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    LegacyPlayModeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras gets an empty Bundle, so the read below returns 0 instead of
        // failing.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Same handling as PlayModeReceiver (the older name of it). A missing playTime gives
        // 0.
        int playTime = extras.getInt("playTime");
        activity.changePlayMode(playTime);
    }
}
