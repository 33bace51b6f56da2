package com.obvelia;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.setting.IflySetting;

import java.util.Timer;

import org.json.JSONObject;

/**
 * Message codes: 0 network error, 1 code sent, 2 login reply bytes in obj, 3 request error, 4
 * countdown seconds in arg1.
 */
class GuGuLoginActivity$2 extends Handler {
    final GuGuLoginActivity activity;

    GuGuLoginActivity$2(GuGuLoginActivity guGuLoginActivity) {
        this.activity = guGuLoginActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ToastUtil.showToast(this.activity, "网络错误！", 1000);
                return;
            case 1:
                ToastUtil.showToast(this.activity, "请等待接收验证码短信！", 1000);
                // The button stays disabled until the countdown tick with 0 re-enables it.
                this.activity.getCodeButton.setEnabled(false);
                this.activity.getCodeButton.setSelected(true);
                GuGuLoginActivity$2$1 task = new GuGuLoginActivity$2$1(this);
                this.activity.timer = new Timer();
                // A zero delay makes 60 appear at once, then each second follows.
                this.activity.timer.schedule(task, 0L, 1000L);
                return;
            case 2:
                try {
                    String temp = new String((byte[]) msg.obj, "UTF-8");
                    JSONObject obj = new JSONObject(temp);
                    // Only status 1000 counts as a login. User id, account and token go into both
                    // SystemInfo and IflySetting, with loginType 1; then the balance is requested
                    // and the screen closes.
                    if (obj.getInt("status") == 1000) {
                        JSONObject data = obj.getJSONObject("data");
                        SystemInfo.pluginUserlID = data.getString("userid");
                        SystemInfo.userAccount = data.getString("useraccount");
                        SystemInfo.pluginToken = data.getString("token");
                        SystemInfo.loginType = 1;
                        Log.i("GuGuLoginActivity", "FrameworkInfo.pluginUserlID:" + SystemInfo.pluginUserlID + "FrameworkInfo.userAccount" + SystemInfo.userAccount);
                        IflySetting.getInstance().setSetting("pluginUserlID", SystemInfo.pluginUserlID);
                        IflySetting.getInstance().setSetting("userAccount", SystemInfo.userAccount);
                        IflySetting.getInstance().setSetting("pluginToken", SystemInfo.pluginToken);
                        IflySetting.getInstance().setSetting("loginType", SystemInfo.loginType);
                        ToastUtil.showToast(this.activity, "登录成功！", 1000);
                        InterfaceRequest.PluginGetBalance(ObveLiaMainActivity.requestContext, ObveLiaMainActivity.balanceDelegate, SystemInfo.pluginUserlID, false);
                        KeyboardUtil.hide(this.activity);
                        this.activity.finish();
                    } else {
                        // Any other status shows the server's own "message".
                        ToastUtil.showToast(this.activity, obj.getString("message"), 1000);
                    }
                    return;
                } catch (Exception e) {
                    // Decoding failures and missing fields are all reported as a wrong code.
                    e.printStackTrace();
                    ToastUtil.showToast(this.activity, "验证码错误", 1000);
                    return;
                }
            case 3:
                ToastUtil.showToast(this.activity, "请求出错！", 1000);
                return;
            case 4:
                // arg1 0 restores the button; any other value shows the seconds left.
                if (msg.arg1 == 0) {
                    this.activity.getCodeButton.setText("获取验证码");
                    this.activity.getCodeButton.setEnabled(true);
                    this.activity.getCodeButton.setSelected(false);
                    return;
                }
                this.activity.getCodeButton.setText(String.valueOf(msg.arg1) + "秒后重试");
                return;
            default:
                return;
        }
    }
}
