/*
 * When the dialog is dismissed, saves the player view's book through BookModel.update and clears
 * the dialog reference the view holds.
 */
package com.alnedex.hmreader.common.media.view;

import android.content.DialogInterface;

import com.alnedex.hmreader.app.book.model.BookModel;

class AudioPlayerDismissListener implements DialogInterface.OnDismissListener {

    final PlayerView playerView;

    AudioPlayerDismissListener(PlayerView playerView) {
        this.playerView = playerView;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        BookModel.update(playerView.book);
        playerView.dialog = null;
    }
}
