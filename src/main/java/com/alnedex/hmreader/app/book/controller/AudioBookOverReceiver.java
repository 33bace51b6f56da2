/*
 * Forwards the player's book-over broadcast to the reader screen, with a flag for whether the user
 * caused it.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class AudioBookOverReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    AudioBookOverReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras is read as an empty bundle, so byUser comes out false.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // A missing "by.user" flag reads as false.
        boolean byUser = extras.getBoolean("by.user");
        activity.onAudioBookOver(byUser);
    }
}
