package com.alnedex.hmreader.app.shelf.ui;

/**
 * Reloads the shelf after its data changed.
 */
class DataChangedTask implements Runnable {

    final ShelfFragment fragment;

    DataChangedTask(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshShelf();
    }
}
