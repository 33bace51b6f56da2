/*
 * Runs a feedback screen. The user types feedback text, capped at 200 characters with a live
 * counter, and an optional contact, capped at 20. Submit builds a request with a user id, channel,
 * app version and, when stored, a device id, and sends it through
 * InterfaceRequest.PluginSendFeedBack with this activity as the delegate. The server reply comes
 * back in InterfaceNotify, which reads a JSON status and posts a code to the handler; the handler
 * shows the toast and closes the screen on success. initViews must run after setContentView, since
 * it looks views up by id.
 */
package com.obvelia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.setting.IflySetting;
import com.renledor.NetworkDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.R;
import unnamed.DimenIds;

public class GuGuFeedBackActivity extends ObveLiaBaseActivity implements View.OnClickListener, ServerInterface.ServerInterfaceDelegate {
    EditText contactInput;
    EditText contentInput;
    TextView countView;
    /**
     * Maps message codes to outcomes: 0 is a network error, 1 is success (toast, then finish), 3
     * is a rejected status or an unreadable reply, and other codes are ignored. InterfaceNotify
     * posts codes here, so the toasts and finish() run on this handler's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(GuGuFeedBackActivity.this, "a~o~发送失败，请重试", 1000);
                    break;
                case 1:
                    ToastUtil.showToast(GuGuFeedBackActivity.this, "biu~提交成功", 1000);
                    finish();
                    break;
                case 3:
                    ToastUtil.showToast(GuGuFeedBackActivity.this, "a~o~发送失败，请重试", 1000);
                    break;
                default:
                    break;

            }

        }
    };


    private void initViews() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        countView = (TextView)findViewById(R.id.text_count);

        contentInput = (EditText) findViewById(R.id.input_content);
        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting 250 characters keeps the first 200. setText fires this watcher again
                // with 200 characters, which is no longer over the limit, so the re-entry stops
                // there. setText resets the cursor, so it is moved back to the end.
                if ((contentInput.getText().toString().length()) > 200) {
                    ToastUtil.showToast(GuGuFeedBackActivity.this, "长度不能超过200", 1000);
                    contentInput.setText(contentInput.getText().toString().substring(0,200));
                    Editable editable = contentInput.getText();
                    Selection.setSelection(editable, editable.length());
                }

                // Runs after any truncation above, so the counter shows the kept length, for
                // example "200/200" after that paste.
                if ((contentInput.getText().toString().length()) >= 0) {

                    countView.setText(contentInput.getText().toString().length() + "/200");

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        contactInput = (EditText) findViewById(R.id.input_contact);
        contactInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncate, re-enter and move-cursor logic as the content field, with a
                // 20-character cap and a different toast.
                if ((contactInput.getText().toString().length()) > 20) {
                    ToastUtil.showToast(GuGuFeedBackActivity.this, "请输入正确的联系方式", 1000);
                    contactInput.setText(contactInput.getText().toString().substring(0,20));
                    Editable editable = contactInput.getText();
                    Selection.setSelection(editable, editable.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ObveLiaTitleView titleView = (ObveLiaTitleView) findViewById(R.id.title);
        // The title view is optional in the layout, so all title setup is skipped when it is
        // absent.
        if (null != titleView) {
            titleView.setOnClickListener(null);
            titleView.setTitleViewListener(this);

            // fixed title bar height
            RelativeLayout layout = (RelativeLayout) titleView.findViewById(R.id.layout);
            // The title bar height is fixed from DimenIds instead of coming from the layout
            // file.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            param.height = (int) DimenIds.titleBar.height;

            titleView.setStyle(1, R.drawable.title_back_normal, R.drawable.title_back_pressed);
            titleView.setTitle("意见反馈", (int) getResources().getDimension(R.dimen.title_text_size), getResources().getColor(R.color.title_text_color), false);
        }

    }

    @Override
    public void InterfaceNotify(ServerInterface serverInterface, NetworkDelegate.NetworkState state, int errorCode, int operate,
                                byte[] data, int length, String response, Header[] headers) {
        // Only a parsed status, a parse failure or NetworkState_Error produces a toast. A nonzero
        // errorCode or empty data is only logged.
        switch (state) {
            // A reply counts only when errorCode is 0 and the body is non-empty. The body is
            // decoded as UTF-8 JSON, and status 1000 means success. Any other status, or a missing
            // "status" key (getInt throws), ends in code 3.
            case NetworkState_Complete:
                if (errorCode == 0) {
                    if (data != null && length > 0) {
                        try {
                            String dataString = new String(data, "UTF-8");
                            JSONObject json = new JSONObject(dataString);
                            int status = json.getInt("status");
                            if (status == 1000) {
                                Log.i("GuGuFeedBackActivity", "反馈成功");
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(3);
                            }


                        } catch (Exception e) {
                            Log.e("", e.toString());
                            handler.sendEmptyMessage(3);
                        }
                    }
                } else {
                    Log.e("GuGuFeedBackActivity", "请求出错");
                }
                break;

            // A transport failure shows the generic retry toast through code 0. Other network
            // states are ignored.
            case NetworkState_Error:
                Log.i("GuGuFeedBackActivity", "网络错误");
                handler.sendEmptyMessage(0);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_submit) {
            String content = contentInput.getText().toString().trim();
            // Content is trimmed first, so whitespace-only feedback is refused like empty
            // feedback.
            if (content.equals("")) {
                ToastUtil.showToast(GuGuFeedBackActivity.this, "内容不能为空", 1000);
                return;
            } else {

                String tel = contactInput.getText().toString().trim();
                String deviceId = null;
                try {
                    IflySetting setting = IflySetting.getInstance();
                    deviceId = setting.getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
                    // The device id is appended before encoding, so it travels inside the encoded
                    // content and can push it past the 200-character input cap.
                    if (deviceId != null && deviceId.length() != 0) {
                        content +=" [deviceid = " + deviceId+"]";
                    }
                    // If encoding throws, content is sent unencoded, with the device id already
                    // appended. UTF-8 is a charset every Java runtime must support.
                    content = URLEncoder.encode(content, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                try {
                    tel = URLEncoder.encode(tel, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // A contact that fails to encode is sent as null, not as raw text.
                    tel = null;
                }


                String uid = SystemInfo.pluginUserlID;
                if (uid == null) {
                    // Without a plugin user id, a random long's absolute value is used as a
                    // decimal string.
                    uid = "" + Math.abs((new Random()).nextLong());
                }

                // Caps the id at 15 characters. A 19-digit random value keeps only its first 15
                // digits, and a shorter id passes unchanged.
                if (uid.length() > 15) {
                    uid = uid.substring(0, 15);
                }


                String channelID = SystemInfo.pluginChannelID;
                // Stays "" when the package lookup fails, so the request still goes out.
                String appVer = "";
                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    appVer = pi.versionName;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The keyboard is hidden before sending. The outcome arrives later through
                // InterfaceNotify, because this activity is passed as the delegate.
                KeyboardUtil.hide(this);
                InterfaceRequest.PluginSendFeedBack(ObveLiaMainActivity.appContext, this, uid, content, 0, channelID, appVer, tel, true);

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, or its findViewById calls find nothing.
        setContentView(R.layout.activity_feedback);
        initViews();
    }


}
