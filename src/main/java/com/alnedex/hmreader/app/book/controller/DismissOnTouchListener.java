package com.alnedex.hmreader.app.book.controller;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {

    final BookReadActivity activity;

    DismissOnTouchListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fires only on ACTION_MOVE (2) while the ad is VISIBLE (0). It then sets GONE (8) and
        // detaches the view.
        if (event.getAction() == 2 && this.activity.readAdsView != null && this.activity.readAdsView.getVisibility() == 0) {
            this.activity.readAdsView.setVisibility(8);
            this.activity.readAdsView.setAnimation(this.activity.slideOutAnimation);
            this.activity.rootLayout.removeView(this.activity.readAdsView);
        }
        // Always true, so every touch on this view is consumed, not just move events.
        return true;
    }
}
