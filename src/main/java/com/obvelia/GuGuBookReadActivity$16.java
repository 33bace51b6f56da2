package com.obvelia;

import android.view.View;

class GuGuBookReadActivity$16 implements View.OnClickListener {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$16(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Sets the button to its false state before posting. The result arrives later as message
        // 10205.
        activity.setUrgeButtonState(false, false);
        activity.postFeedbackUrge(activity.bookId);
    }
}
