/*
 * Passes the feedback dialog's outcome to the reader: a sent report triggers onFeedbackSuccess,
 * and a failure shows the message.
 */
package com.alnedex.hmreader.app.book.controller;

/**
 * The reader hears how its error report went.
 */
class FeedbackDialogListener implements ReadErrorFeedbackDialog.Listener {

    final BookReadActivity activity;

    FeedbackDialogListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackSent() {
        activity.onFeedbackSuccess();
    }

    @Override
    public void onFeedbackFailed(String message) {
        // The message comes from the exception's getMessage and may be null.
        activity.showMessage(message);
    }
}
