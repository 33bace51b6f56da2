package com.obvelia;

import android.os.Message;

import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.handler.HandleListener;

/**
 * Routes UI messages sent through the activity's delayed-send helpers. Request observers send
 * 10202 when a request starts and 10203 when it finishes.
 */
class GuGuBookReadActivity$1 implements HandleListener {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$1(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 10202:
                activity.mPtrFrame.e();
                break;
            case 10203:
                activity.mPtrFrame.d();
                break;
            case 10204: {
                String text = String.valueOf(message.obj);
                ToastUtil.showToast(activity.context, text, 1000);
                break;
            }
            case 10205:
                // Observers send arg1 0 on failure and 1 on success. Failure passes true to
                // re-enable the urge button, and success passes false.
                if (message.arg1 == 0) {
                    activity.setUrgeButtonState(true, true);
                    break;
                }
                activity.setUrgeButtonState(false, true);
                break;
            case 10206:
                // Uses the same arg1 rule as 10205, for the not-complete button.
                if (message.arg1 == 0) {
                    activity.setNotCompleteButtonState(true, true);
                    break;
                }
                activity.setNotCompleteButtonState(false, true);
                break;
            default:
                break;
        }
    }
}
