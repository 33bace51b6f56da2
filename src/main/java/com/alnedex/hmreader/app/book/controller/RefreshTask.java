package com.alnedex.hmreader.app.book.controller;

/**
 * Delayed close after download completion. Does nothing if the fragment is no longer visible.
 */
class RefreshTask implements Runnable {

    final BatchDownloadFragment fragment;

    RefreshTask(BatchDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.close();
        }
    }

}
