package com.obvelia;

import com.iflytek.business.common.Result;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.pay.interfaces.IObserver;

import unnamed.StringIds;

/**
 * Observes the not-complete feedback request. It records the outcome under
 * "feedback_book_not_cmpl" and reports it through message 10206.
 */
class GuGuBookReadActivity$18 implements IObserver {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$18(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
        // Error code 4099 gets its own hint, and every other code gets the generic failure hint.
        if (errorCode == 4099) {
            activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackErrorHint));
        } else {
            activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackFailedHint));
        }
        // An error is saved as 0, and arg1 0 re-enables the button.
        Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_book_not_cmpl", 0);
        activity.sendDelayedMessageWithArgs(10206, null, 0, 0);
    }

    @Override
    public void onResult(Result result) {
        // Only state 4096 counts as success. It is saved as 1 and sent with arg1 1.
        if (result.getState() == 4096) {
            Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_book_not_cmpl", 1);
            activity.sendDelayedMessageWithArgs(10206, null, 1, 0);
        } else {
            Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_book_not_cmpl", 0);
            activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackFailedHint));
            activity.sendDelayedMessageWithArgs(10206, null, 0, 0);
        }
    }

    @Override
    public void onStart() {
    }
}
