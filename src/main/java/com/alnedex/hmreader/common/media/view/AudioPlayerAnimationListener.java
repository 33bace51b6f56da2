/*
 * When the bound animation ends, hides the player view and switches its host activity back to full
 * screen; start and repeat events are ignored.
 */
package com.alnedex.hmreader.common.media.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.alnedex.hmreader.common.util.AppUtils;

class AudioPlayerAnimationListener implements Animation.AnimationListener {

    final PlayerView playerView;

    AudioPlayerAnimationListener(PlayerView playerView) {
        this.playerView = playerView;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        playerView.setVisibility(View.GONE);
        // playerView.context must be an Activity, or the cast throws.
        AppUtils.setFullScreen((Activity) playerView.context, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
