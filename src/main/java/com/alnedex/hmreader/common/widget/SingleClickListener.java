package com.alnedex.hmreader.common.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click at a time: a click within half a second of the last one
 * it took is dropped, so a quick double tap acts once.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private long lastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= 500) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
