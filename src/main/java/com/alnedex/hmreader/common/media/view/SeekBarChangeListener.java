package com.alnedex.hmreader.common.media.view;

import android.widget.SeekBar;

/**
 * The seek bar: while it is dragged the progress leaves it alone; where it is let go, the player
 * goes (a share of the chapter).
 */
class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final PlayerView playerView;

    SeekBarChangeListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playerView.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        playerView.seekTo(seekBar.getProgress());
    }
}
