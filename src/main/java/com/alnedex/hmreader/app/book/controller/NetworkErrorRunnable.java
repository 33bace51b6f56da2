/*
 * Shows the network-unavailable error toast on the parent request's activity; ChapterLoadCallback
 * posts it with a one-second delay when loading fails while offline.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.R;

class NetworkErrorRunnable implements Runnable {

    final ChapterLoadCallback parent;

    NetworkErrorRunnable(ChapterLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.provider.activity.showErrorToast(this.parent.provider.activity, this.parent.provider.activity.getString(R.string.network_not_available));
    }
}
