/*
 * Applies a play-mode change from a broadcast: the playTime extra goes to the reader activity's
 * changePlayMode.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PlayModeReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    PlayModeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falling back to an empty Bundle avoids a null dereference when the intent carries no
        // extras.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // A missing playTime extra is read as 0 and still applied.
        int playTime = extras.getInt("playTime");
        activity.changePlayMode(playTime);
    }
}
