/*
 * Reports a failed chapter query on the UI thread. It logs the failure, clears the book view's
 * loading state and shows a toast chosen by connectivity.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class QueryFailedRunnable implements Runnable {

    final BookOpenCallback owner;
    final IflyException error;

    QueryFailedRunnable(BookOpenCallback owner, IflyException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        // A null error is logged with the fixed message "onQueryChapterFailed".
        String errMsg = error == null ? "onQueryChapterFailed" : error.toString();
        ExceptionHandler.logException("error.screen.blank", new Exception(errMsg));
        owner.owner.bookView.setLoading(false);
        // No network takes priority over the error text; with a network and a null error, no toast
        // is shown.
        if (!IflyHelper.isConnectNetwork(owner.owner)) {
            owner.owner.showToastById(R.string.network_not_available);
        } else if (error != null) {
            owner.owner.showToast(error.getMessage());
        }
    }
}
