package com.obvelia;

import com.iflytek.business.common.Result;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.pay.interfaces.IObserver;

import unnamed.StringIds;

/**
 * Observes the urge request. It records the outcome under "feedback_urge_new" and reports it
 * through message 10205.
 */
class GuGuBookReadActivity$19 implements IObserver {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$19(GuGuBookReadActivity activity) {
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
        Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_urge_new", 0);
        activity.sendDelayedMessageWithArgs(10205, null, 0, 0);
    }

    @Override
    public void onResult(Result result) {
        // Only state 4096 counts as success. It is saved as 1 and sent with arg1 1.
        if (result.getState() == 4096) {
            Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_urge_new", 1);
            activity.sendDelayedMessageWithArgs(10205, null, 1, 0);
        } else {
            activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackFailedHint));
            Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_urge_new", 0);
            activity.sendDelayedMessageWithArgs(10205, null, 0, 0);
        }
    }

    @Override
    public void onStart() {
    }
}
