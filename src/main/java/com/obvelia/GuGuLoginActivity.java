/*
 * Runs a login screen where the user types a phone number, requests an SMS code and signs in with
 * it. Button taps in onClick validate the phone and fire a code or login request. InterfaceNotify
 * turns each server reply into a numbered message (0–4) for LoginHandler. A code reply disables
 * the code button and starts a once-per-second countdown. A matching incoming SMS fills the code
 * field, and a successful login stores the user id, account and token before closing the screen.
 */
package com.obvelia;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.receiver.SMSBroadcastReceiver;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.setting.IflySetting;
import com.renledor.NetworkDelegate;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.DimensionIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;

/**
 * Login with phone number and SMS code. Server replies come in through InterfaceNotify and are
 * passed to handler, so all UI changes happen in LoginHandler.
 */
public class GuGuLoginActivity extends ObveLiaBaseActivity implements View.OnClickListener, ServerInterfaceDelegate {
    Button getCodeButton;
    /**
     * Created by LoginHandler each time a code request succeeds. It is cancelled by CountdownTask
     * when the count reaches zero, or by onDestroy, whichever comes first.
     */
    Timer timer;
    private EditText phoneEdit = null;
    EditText codeEdit = null;
    private SMSBroadcastReceiver smsReceiver = null;
    /**
     * Built while the activity is constructed, so the handler binds to that thread's Looper.
     * Android creates activities on the main thread, which is why views can be touched in
     * handleMessage.
     */
    Handler handler = new LoginHandler(this);

    /**
     * Called once from onCreate after setContentView, because every findViewById here depends on
     * that layout. It also registers the SMS receiver that onDestroy unregisters.
     */
    private void initViews() {
        findViewById(ResourceIds.loginButton).setOnClickListener(this);
        this.getCodeButton = (Button) findViewById(ResourceIds.getCodeButton);
        this.getCodeButton.setOnClickListener(this);
        this.getCodeButton.setSelected(false);
        this.phoneEdit = (EditText) findViewById(ResourceIds.phoneEdit);
        this.codeEdit = (EditText) findViewById(ResourceIds.codeEdit);
        // onClick saves each validated phone number under this key, so the field comes back
        // pre-filled on the next visit.
        String s = IflySetting.getInstance().getString("userLoginPhone");
        if (s != null) {
            this.phoneEdit.setText(s);
        }
        ObveLiaTitleView titleView = (ObveLiaTitleView) findViewById(ResourceIds.titleView);
        if (titleView != null) {
            titleView.setOnClickListener(null);
            titleView.setTitleViewListener(this);
            RelativeLayout baseTitleView = (RelativeLayout) titleView.findViewById(ResourceIds.titleLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseTitleView.getLayoutParams();
            // Overrides the title bar height from a dimension constant, replacing whatever height
            // the layout gave it.
            params.height = (int) DimenIds.titleBar.height;
            titleView.setStyle(1, DrawableIds.titleIconNormal, DrawableIds.titleIconPressed);
            titleView.setTitle("登录", (int) getResources().getDimension(DimensionIds.titleTextSize), getResources().getColor(ColorIds.titleTextColor), false);
        }
        this.smsReceiver = new SMSBroadcastReceiver();
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority lets this receiver see an incoming SMS before lower-priority receivers.
        // The listener is attached right after registering, so a message arriving in between is
        // not passed on.
        smsFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(this.smsReceiver, smsFilter);
        this.smsReceiver.setOnReceivedMessageListener(new SmsCodeListener(this));
    }

    /**
     * Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For
     * example, "13812345678" passes, while "12812345678" and "1381234567" (10 digits) fail.
     */
    public static boolean isValidPhone(String strPhone) {
        if (strPhone != null && strPhone.length() == 11 && !"".equals(strPhone)) {
            return strPhone.matches("1[34578][0-9]{9}");
        }
        return false;
    }

    private void clearEditFocus() {
        if (this.phoneEdit != null) {
            this.phoneEdit.clearFocus();
        }
        if (this.codeEdit != null) {
            this.codeEdit.clearFocus();
        }
    }

    /**
     * May be called off the main thread, so it only logs and posts messages. A network error posts
     * 0, and a failed interface state posts 3. Task 140 posts 1, which starts the countdown, and
     * task 141 posts 2 with the raw reply bytes. Any other task ID or network state is ignored.
     */
    @Override // com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate
    public void InterfaceNotify(ServerInterface from, NetworkDelegate.NetworkState networkState, int interfaceState, int taskID, byte[] data, int len, String errMessage, Header[] heads) {
        switch (networkState) {
            case NetworkState_Error:
                Log.i("GuGuLoginActivity", "网络错误");
                this.handler.sendEmptyMessage(0);
                return;
            case NetworkState_Complete:
                if (interfaceState == 0) {
                    switch (taskID) {
                        case 140:
                            Log.i("GuGuLoginActivity", "获取验证码成功");
                            this.handler.sendEmptyMessage(1);
                            return;
                        case 141:
                            Log.i("GuGuLoginActivity", "登录成功");
                            // The byte array travels in obj, and LoginHandler decodes it as UTF-8
                            // JSON.
                            Message msg = this.handler.obtainMessage(2);
                            msg.obj = data;
                            this.handler.sendMessage(msg);
                            return;
                        default:
                            return;
                    }
                } else {
                    Log.e("GuGuLoginActivity", "请求出错");
                    this.handler.sendEmptyMessage(3);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void finish() {
        // Focus is cleared after the finish request, so neither edit field keeps focus while the
        // screen closes.
        super.finish();
        clearEditFocus();
    }

    /**
     * Handles both buttons. The phone number is checked first in every case: empty gives one
     * toast, and an invalid format gives another. Only a valid number reaches either request, and
     * any exception is printed rather than thrown.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        try {
            if (this.phoneEdit.getText().toString().trim() != null && !this.phoneEdit.getText().toString().trim().equals("")) {
                if (!isValidPhone(this.phoneEdit.getText().toString().trim())) {
                    ToastUtil.showToast(this, "手机号不正确", 1000);
                } else {
                    // Saved before either request is sent, so even a failed login remembers the
                    // number for the pre-fill in initViews.
                    IflySetting.getInstance().setSetting("userLoginPhone", this.phoneEdit.getText().toString().trim());
                    if (v.getId() == ResourceIds.getCodeButton) {
                        InterfaceRequest.getLoginCode(ObveLiaMainActivity.requestContext, this, this.phoneEdit.getText().toString().trim(), false);
                        try {
                            if (this.phoneEdit.getText().toString() != null) {
                                // Stored untrimmed under a second key, and only for code requests.
                                IflySetting.getInstance().setSetting("com.iflytek.read.IFLY_PHONE_NUM", this.phoneEdit.getText().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (v.getId() == ResourceIds.loginButton) {
                        // Emptiness is checked on the untrimmed text, but the code is sent
                        // trimmed.
                        if (this.codeEdit.getText().toString() == null || this.codeEdit.getText().toString().equals("")) {
                            ToastUtil.showToast(this, "请输入短信验证码", 1000);
                        } else {
                            InterfaceRequest.PluginLogin(ObveLiaMainActivity.requestContext, this, this.phoneEdit.getText().toString().trim(), this.codeEdit.getText().toString().trim(), false);
                        }
                    }
                }
            } else {
                ToastUtil.showToast(this, "请输入手机号", 1000);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.loginLayout);
        initViews();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running ends with the screen.
        if (this.timer != null) {
            this.timer.cancel();
        }
        try {
            // Wrapped because Android throws IllegalArgumentException when the receiver is not
            // registered.
            unregisterReceiver(this.smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, holding an explicit activity reference, and writes the extracted code straight into
     * codeEdit.
     */
    static class SmsCodeListener implements SMSBroadcastReceiver.MessageListener {
        final GuGuLoginActivity activity;

        SmsCodeListener(GuGuLoginActivity guGuLoginActivity) {
            this.activity = guGuLoginActivity;
        }

        @Override // com.iflytek.business.receiver.SMSBroadcastReceiver.MessageListener
        public void onReceived(String message) {
            String code;
            // the four characters before the marker text are the verification code
            if (message.indexOf("（登录验证码，3分钟有效") >= 4 && (code = message.substring(message.indexOf("（登录验证码，3分钟有效") - 4, message.indexOf("（登录验证码，3分钟有效"))) != null) {
                this.activity.codeEdit.setText(code);
            }
        }
    }

    /**
     * Runs on the main thread and performs every UI change for the reply types and countdown
     * ticks.
     */
    static class LoginHandler extends Handler {
        final GuGuLoginActivity activity;

        LoginHandler(GuGuLoginActivity guGuLoginActivity) {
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
                    // While disabled, the button cannot fire another code request until the
                    // countdown ends.
                    this.activity.getCodeButton.setEnabled(false);
                    this.activity.getCodeButton.setSelected(true);
                    CountdownTask task = new CountdownTask(this);
                    this.activity.timer = new Timer();
                    // Zero delay means the first tick (60) shows at once, and a tick follows every
                    // 1000 ms.
                    this.activity.timer.schedule(task, 0L, 1000L);
                    return;
                case 2:
                    try {
                        String reply = new String((byte[]) msg.obj, "UTF-8");
                        JSONObject obj = new JSONObject(reply);
                        // Only status 1000 counts as success. Any other status shows the server's
                        // "message" field as a toast.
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
                            // Asks for the balance through the main activity's delegate, since
                            // this screen is about to finish.
                            InterfaceRequest.PluginGetBalance(ObveLiaMainActivity.requestContext, ObveLiaMainActivity.balanceDelegate, SystemInfo.pluginUserlID, false);
                            KeyboardUtil.hide(this.activity);
                            this.activity.finish();
                        } else {
                            ToastUtil.showToast(this.activity, obj.getString("message"), 1000);
                        }
                        return;
                    } catch (Exception e) {
                        // A decoding failure or a missing JSON field, on either success or failure
                        // replies, lands here and is reported as a wrong code.
                        e.printStackTrace();
                        ToastUtil.showToast(this.activity, "验证码错误", 1000);
                        return;
                    }
                case 3:
                    ToastUtil.showToast(this.activity, "请求出错！", 1000);
                    return;
                case 4:
                    // arg1 carries the seconds left. At 0 the button text, enabled state and
                    // selection are restored; otherwise the text shows the remaining seconds.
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

    /**
     * Runs on the Timer's own thread. It only posts tick messages, so the button is changed on the
     * main thread.
     */
    static class CountdownTask extends TimerTask {
        int time = 60;
        final LoginHandler loginHandler;

        CountdownTask(LoginHandler handler) {
            this.loginHandler = handler;
        }

        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            Message msg = this.loginHandler.activity.handler.obtainMessage(4);
            msg.arg1 = this.time;
            this.loginHandler.activity.handler.sendMessage(msg);
            // The tick carrying 0 is still sent before the timer stops. Counting from 60 down to 0
            // gives 61 messages, about 60 seconds apart end to end.
            if (this.time == 0) {
                this.loginHandler.activity.timer.cancel();
            }
            this.time--;
        }
    }
}
