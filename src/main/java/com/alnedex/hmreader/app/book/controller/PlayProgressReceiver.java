/*
 * Unpacks playback progress from a broadcast (duration, progress, percent, sentence start and end,
 * player type) and passes these values in that order to updateAudioProgress on the held activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PlayProgressReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    PlayProgressReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each key has to match the one the sender used; a missing key, or missing extras, reads
        // as 0.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        int duration = extras.getInt("player.duration");
        int position = extras.getInt("player.progress");
        int percent = extras.getInt("player.percent");
        int startPos = extras.getInt("sentenct.start");
        int endPos = extras.getInt("sentenct.end");
        int playType = extras.getInt("player.type");
        activity.updateAudioProgress(duration, position, percent, startPos, endPos, playType);
    }
}
