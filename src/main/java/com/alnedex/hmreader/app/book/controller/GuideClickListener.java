/*
 * Dismisses the first-read guide when it is tapped, by detaching the tapped view and setting the
 * first-read preference flag.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.common.config.ReaderConfig;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * Closes the first-read guide; it is not shown again.
 */
class GuideClickListener implements View.OnClickListener {

    final BookReadActivity activity;

    GuideClickListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((ViewGroup) view.getParent()).removeView(view);
        PreferenceUtils.getInstance().putBoolean(ReaderConfig.KEY_FIRST_READ, true);
    }
}
