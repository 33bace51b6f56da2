package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.R;

/**
 * Posted 1 s after an offline load failure. It shows the generic network toast whichever chapter
 * failed.
 */
class NetworkErrorRunnable implements Runnable {

    final ChapterLoadCallback parent;

    NetworkErrorRunnable(ChapterLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.outer.activity.showErrorToast(this.parent.outer.activity, this.parent.outer.activity.getString(R.string.network_not_available));
    }
}
