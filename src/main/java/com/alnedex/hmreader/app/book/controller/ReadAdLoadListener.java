package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;

/**
 * Puts the ad that came for the pages between the text in the overlay, and shows it.
 */
class ReadAdLoadListener implements AdManager.ReadAdListener {

    final BookReadActivity activity;

    ReadAdLoadListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(View ad) {
        ViewGroup layout = (ViewGroup) activity.readAdsView.findViewById(R.id.adViewLayout);
        layout.removeAllViews();
        layout.addView(ad);
        activity.showReadAdsView();
    }
}
