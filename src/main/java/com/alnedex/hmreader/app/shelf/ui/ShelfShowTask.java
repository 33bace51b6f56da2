package com.alnedex.hmreader.app.shelf.ui;

/**
 * When the shelf tab is shown again: syncs the shelf, when it is time.
 */
class ShelfShowTask implements Runnable {

    final ShelfFragment fragment;

    ShelfShowTask(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.syncBooks();
    }
}
