package com.alnedex.hmreader.app.shelf.ui;

/**
 * After the shelf's first books are in: signs in and syncs the shelf with the server, when it is time.
 */
class FirstLoadTask implements Runnable {

    final ShelfFragment fragment;

    FirstLoadTask(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.syncBooks();
    }
}
