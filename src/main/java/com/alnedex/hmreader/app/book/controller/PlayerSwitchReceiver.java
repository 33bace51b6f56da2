/*
 * Unpacks a chapter-switch broadcast (a serialized text chapter, a parcelable audio chapter, the
 * "key.switched" flag and the player type) and passes them to onChapterLoaded on the held
 * activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;

class PlayerSwitchReceiver extends BroadcastReceiver {

    final BookReadActivity2_ activity;

    PlayerSwitchReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Either chapter is null when its extra is absent; the cast throws if "chapter" holds
        // something other than a TextChapter.
        TextChapter textChapter = (TextChapter) extras.getSerializable("chapter");
        AudioChapter audioChapter = extras.getParcelable("audio.chapter");
        boolean byUser = extras.getBoolean("key.switched");
        int playType = extras.getInt("player.type");
        activity.onChapterLoaded(textChapter, audioChapter, byUser, playType);
    }
}
