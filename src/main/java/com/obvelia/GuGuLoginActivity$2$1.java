package com.obvelia;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs once a second. It sends 60 down to 0 as message 4 (61 ticks), and cancels the timer on the
 * 0 tick.
 */
class GuGuLoginActivity$2$1 extends TimerTask {
    int time = 60;
    final GuGuLoginActivity$2 loginHandler;

    GuGuLoginActivity$2$1(GuGuLoginActivity$2 handler) {
        this.loginHandler = handler;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        Message msg2 = this.loginHandler.activity.handler.obtainMessage(4);
        msg2.arg1 = this.time;
        this.loginHandler.activity.handler.sendMessage(msg2);
        if (this.time == 0) {
            this.loginHandler.activity.timer.cancel();
        }
        this.time--;
    }
}
