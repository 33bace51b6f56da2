package com.obvelia;

/**
 * Posted task that calls clearReaderState with a null argument.
 */
class GuGuBookReadActivity$9 implements Runnable {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$9(GuGuBookReadActivity guGuBookReadActivity) {
        this.activity = guGuBookReadActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        GuGuBookReadActivity.clearReaderState(this.activity, null);
    }
}
