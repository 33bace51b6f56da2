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
        // Fires only on ACTION_MOVE while the ad is VISIBLE. It then sets GONE and detaches the
        // view.
        if (event.getAction() == MotionEvent.ACTION_MOVE && this.activity.readAdsView != null && this.activity.readAdsView.getVisibility() == View.VISIBLE) {
            this.activity.readAdsView.setVisibility(View.GONE);
            this.activity.readAdsView.setAnimation(this.activity.slideOutAnimation);
            this.activity.rootLayout.removeView(this.activity.readAdsView);
        }
        // Always true, so every touch on this view is consumed, not just move events.
        return true;
    }
}
