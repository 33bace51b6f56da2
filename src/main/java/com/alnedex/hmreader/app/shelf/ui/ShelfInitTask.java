package com.alnedex.hmreader.app.shelf.ui;

import com.alnedex.hmreader.app.mine.presenter.OppContentManager;

/**
 * Loads the shelf's activity tiles (slot 4); the shelf reloads when they come.
 */
class ShelfInitTask implements Runnable {

    final ShelfFragment fragment;

    ShelfInitTask(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        OppContentManager.load(fragment.dataChangeListener);
    }
}
