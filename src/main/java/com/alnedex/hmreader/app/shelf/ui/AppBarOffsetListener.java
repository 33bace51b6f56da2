/*
 * Ties the header's opacity to how far the app bar has collapsed, using the offset the
 * AppBarLayout reports.
 */
package com.alnedex.hmreader.app.shelf.ui;

import android.support.design.widget.AppBarLayout;

/**
 * Fades the shelf's banner out as its bar scrolls up.
 */
class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    final ShelfFragment fragment;

    AppBarOffsetListener(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 down to minus the range. For example, with range 200 and
        // offset -50, alpha is 1 - 0.25 = 0.75. A range of 0 keeps the header fully opaque instead
        // of dividing by zero.
        fragment.headerLayout.setAlpha(range == 0 ? 1f : 1f + (float) verticalOffset / range);
    }
}
