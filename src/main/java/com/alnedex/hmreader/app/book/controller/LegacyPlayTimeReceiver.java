package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class LegacyPlayTimeReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    LegacyPlayTimeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Same handling as PlayTimeReceiver (the older name of it). A missing playTime gives
        // 0.
        int playTime = extras.getInt("playTime");
        activity.changePlayMode(playTime);
    }
}
