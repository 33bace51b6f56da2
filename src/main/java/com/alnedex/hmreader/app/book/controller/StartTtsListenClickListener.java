/*
 * Confirms switching to TTS listening: it closes the dialog, sends a local broadcast with the book
 * id and chapter index to start TTS playback, and clears the stored "audio_to_tts_book_id"
 * preference.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;

class StartTtsListenClickListener implements AlertDialog.OnClickListener {

    final BookReadActivity activity;

    final Book book;
    final int chapterIndex;


    StartTtsListenClickListener(BookReadActivity activity, Book book, int chapterIndex) {
        this.activity = activity;
        this.book = book;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onClick(View v) {
        this.activity.playOnTtsDialog.dismiss();
        Intent intent = new Intent("com.iflytek.ggread.ACTION_TTS_LISTEN_START");
        intent.putExtra("bookId", this.book.getBookId());
        intent.putExtra("chapterIndex", this.chapterIndex);
        // A local broadcast stays inside this app's process, so only receivers registered with
        // LocalBroadcastManager for this action see it.
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
        // The preference is cleared after sending, the same as when the dialog is declined.
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
    }
}
