/*
 * Reads the "url" string extra from a broadcast and hands it to onAudioUrlChanged on the held
 * BookReadActivity2_ activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class UrlReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    UrlReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extras an empty Bundle is used, so a missing url arrives as null.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String audioUrl = extras.getString("url");
        activity.onAudioUrlChanged(audioUrl);
    }
}
