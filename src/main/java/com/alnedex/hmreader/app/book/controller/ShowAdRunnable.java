package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Shows the last-page ad once the page has settled, if it is still the chapter's last.
 */
class ShowAdRunnable implements Runnable {

    final BookReadActivity activity;

    ShowAdRunnable(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adView != null && activity.bookView.isLastPage()) {
            activity.adView.setVisibility(View.VISIBLE);
        }
    }
}
