package com.alnedex.hmreader.app.shelf.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The shelf's messages on the UI thread: 1, a countdown dialog timed out, reloads the shelf.
 */
class ShelfHandler extends Handler {

    final ShelfFragment fragment;

    ShelfHandler(ShelfFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            fragment.refreshShelf();
        }
    }
}
