/*
 * Closes the download fragment when run, but only if it is still visible at that moment.
 */
package com.alnedex.hmreader.app.book.controller;

class CloseDownloadTask implements Runnable {

    final BatchDownloadFragment fragment;

    CloseDownloadTask(BatchDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.close();
        }
    }

}
