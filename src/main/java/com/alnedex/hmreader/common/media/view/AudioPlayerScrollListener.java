/*
 * Stops automatic lyric scrolling while the user scrolls the list and restarts it once scrolling
 * stops. A scroll that involved touch delays the restart by 3000 ms, while a fling with no touch
 * phase restarts it at once. touchScrolled carries that difference from the scroll start to the
 * idle state and is reset afterwards.
 */
package com.alnedex.hmreader.common.media.view;

import android.widget.AbsListView;

import com.iflytek.lab.util.NumberUtils;

class AudioPlayerScrollListener implements AbsListView.OnScrollListener {

    final PlayerView playerView;

    AudioPlayerScrollListener(PlayerView playerView) {
        this.playerView = playerView;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(NumberUtils.isIn(scrollState, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
            playerView.autoScrollLrc = false;
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                playerView.touchScrolled = true;
            }
        } else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            long estimateIntervalTime = 0;
            if(playerView.touchScrolled) {
                estimateIntervalTime = 3000;
            }
            // Clearing pending posts first keeps only one scrollLrcRunnable queued, so repeated
            // idle events restart the delay instead of stacking up.
            playerView.removeCallbacks(playerView.scrollLrcRunnable);
            // Set before posting so the runnable knows whether it follows a touch scroll.
            playerView.scrollLrcRunnable.afterTouch = playerView.touchScrolled;
            playerView.postDelayed(playerView.scrollLrcRunnable, estimateIntervalTime);
            playerView.touchScrolled = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
