package com.obvelia;

class GuGuBookReadActivity$15 implements Runnable {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$15(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Defers scheduleChapterRefresh to whichever thread or handler runs this task.
        activity.scheduleChapterRefresh();
    }
}
