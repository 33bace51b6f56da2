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
import com.iflytek.business.receiver.SMSBroadcastReceiver;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.setting.IflySetting;
import com.renledor.NetworkDelegate;

import java.util.Timer;

import org.apache.http.Header;

import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.DimensionIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;

/**
 * Login with phone number and SMS code. Server replies come in through InterfaceNotify and are
 * passed to handler, so all UI changes happen in GuGuLoginActivity$2.
 */
public class GuGuLoginActivity extends ObveLiaBaseActivity implements View.OnClickListener, ServerInterfaceDelegate {
    Button getCodeButton;
    Timer timer;
    private EditText phoneEdit = null;
    EditText codeEdit = null;
    private SMSBroadcastReceiver smsReceiver = null;
    /**
     * Built with the activity on the main thread, so messages are handled on the main looper.
     */
    Handler handler = new GuGuLoginActivity$2(this);

    private void initViews() {
        findViewById(ResourceIds.loginButton).setOnClickListener(this);
        this.getCodeButton = (Button) findViewById(ResourceIds.getCodeButton);
        this.getCodeButton.setOnClickListener(this);
        this.getCodeButton.setSelected(false);
        this.phoneEdit = (EditText) findViewById(ResourceIds.phoneEdit);
        this.codeEdit = (EditText) findViewById(ResourceIds.codeEdit);
        // Prefills the number that onClick saved on the last valid attempt.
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
            // The title bar height is changed in place on the existing layout params.
            params.height = (int) DimenIds.titleBar.height;
            titleView.setStyle(1, DrawableIds.titleIconNormal, DrawableIds.titleIconPressed);
            titleView.setTitle("登录", (int) getResources().getDimension(DimensionIds.titleTextSize), getResources().getColor(ColorIds.titleTextColor), false);
        }
        // Registered here and unregistered in onDestroy; the listener fills codeEdit from incoming
        // SMS.
        this.smsReceiver = new SMSBroadcastReceiver();
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority, so this receiver is asked before others for the ordered SMS broadcast.
        smsFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(this.smsReceiver, smsFilter);
        this.smsReceiver.setOnReceivedMessageListener(new GuGuLoginActivity$1(this));
    }

    /**
     * null or any length other than 11 returns false; for example, "12345678901" fails the pattern
     * on its second digit.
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
        super.finish();
        clearEditFocus();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        try {
            // A valid phone number is required before either button acts. It is saved as
            // "userLoginPhone" on every valid click, before any request.
            if (this.phoneEdit.getText().toString().trim() != null && !this.phoneEdit.getText().toString().trim().equals("")) {
                if (!isValidPhone(this.phoneEdit.getText().toString().trim())) {
                    ToastUtil.showToast(this, "手机号不正确", 1000);
                } else {
                    IflySetting.getInstance().setSetting("userLoginPhone", this.phoneEdit.getText().toString().trim());
                    if (v.getId() == ResourceIds.getCodeButton) {
                        InterfaceRequest.getLoginCode(ObveLiaMainActivity.requestContext, this, this.phoneEdit.getText().toString().trim(), false);
                        try {
                            if (this.phoneEdit.getText().toString() != null) {
                                // The code request also stores the untrimmed text under a second
                                // key.
                                IflySetting.getInstance().setSetting("com.iflytek.read.IFLY_PHONE_NUM", this.phoneEdit.getText().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (v.getId() == ResourceIds.loginButton) {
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
            // Any exception is only printed; the click then does nothing more.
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
            // Guarded because unregistering a receiver that was never registered throws.
            unregisterReceiver(this.smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
