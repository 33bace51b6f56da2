/*
 * Turns each local broadcast it is registered for into a call to onAudioLoadFailed on the reader
 * screen that holds it.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast is handled as an audio load failure.
 */
class AudioLoadFailedReceiver extends BroadcastReceiver {

    /**
     * The screen that builds this receiver and gets its calls.
     */
    final BookReadActivity2_ activity;

    AudioLoadFailedReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onAudioLoadFailed();
    }
}
