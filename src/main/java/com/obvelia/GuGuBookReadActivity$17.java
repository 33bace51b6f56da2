package com.obvelia;

import android.view.View;

class GuGuBookReadActivity$17 implements View.OnClickListener {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$17(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Sets the button to its false state before posting. Message 10206 later carries the
        // outcome.
        activity.setNotCompleteButtonState(false, false);
        activity.postBookNotCompleteInfo(activity.bookId);
    }
}
