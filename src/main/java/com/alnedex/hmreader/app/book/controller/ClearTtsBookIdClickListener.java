/*
 * Dismisses the activity's play-on-TTS dialog and overwrites the stored "audio_to_tts_book_id"
 * preference with an empty string, without starting playback.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;

class ClearTtsBookIdClickListener implements AlertDialog.OnClickListener {

    final BookReadActivity activity;

    ClearTtsBookIdClickListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.playOnTtsDialog.dismiss();
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
    }
}
