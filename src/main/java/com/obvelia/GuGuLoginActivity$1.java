package com.obvelia;

import com.iflytek.business.receiver.SMSBroadcastReceiver;

class GuGuLoginActivity$1 implements SMSBroadcastReceiver.MessageListener {
    final GuGuLoginActivity activity;

    GuGuLoginActivity$1(GuGuLoginActivity guGuLoginActivity) {
        this.activity = guGuLoginActivity;
    }

    @Override // com.iflytek.business.receiver.SMSBroadcastReceiver.MessageListener
    public void onReceived(String message) {
        String indexNumber;
        // the four characters before the marker text are the verification code
        if (message.indexOf("（登录验证码，3分钟有效") >= 4 && (indexNumber = message.substring(message.indexOf("（登录验证码，3分钟有效") - 4, message.indexOf("（登录验证码，3分钟有效"))) != null) {
            this.activity.codeEdit.setText(indexNumber);
        }
    }
}
