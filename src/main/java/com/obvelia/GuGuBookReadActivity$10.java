package com.obvelia;

import java.util.TimerTask;

/**
 * Releases the scroll lock that arg2 == 2 sets. A Timer runs this on its own thread, not the UI
 * thread.
 */
class GuGuBookReadActivity$10 extends TimerTask {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$10(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setScrollLocked(false);
    }
}
