/*
 * Collects prepaid-card recharge details from five text fields, checks them in a fixed order and
 * sends them as a quoted key=value body through a ServerInterface. Replies come back in
 * InterfaceNotify: a reply holding an order number and a status starts a polling loop that queries
 * the order's status every 3 seconds until it ends or hits the retry limit. Each outcome is posted
 * to a Handler, which shows a success or failure dialog. onCreate must run first, since it sets up
 * the fields, the handler and the request object that the other methods use, and onDestroy
 * releases that request object.
 */
package com.obvelia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.renledor.NetworkDelegate.NetworkState;

import org.apache.http.Header;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.TitleViewActionListener;

public class ObveLiaRechargeActivity extends ObveLiaBaseActivity implements TitleViewActionListener, ServerInterfaceDelegate, TextView.OnEditorActionListener {
    /**
     * Created in onCreate and used to submit; later status queries go through the client passed to
     * InterfaceNotify.
     */
    private ServerInterface rechargeRequest = null;
    /**
     * Self reference set in onCreate and used as the dialog context; null before then.
     */
    ObveLiaRechargeActivity activity = null;
    /**
     * Receives outcomes in arg1, where 1 means success and -1 means failure.
     */
    private Handler resultHandler = null;
    private EditText amountEdit = null;
    private EditText faceValueEdit = null;
    private EditText serialEdit = null;
    private EditText passwordEdit = null;
    private EditText cardTypeEdit = null;
    /**
     * Taken from the part of a 116 reply before its underscore and sent with every status query.
     */
    private String orderNo = null;
    private String subjectId = null;
    /**
     * Reset to 0 when polling starts and raised once for each status reply that is still pending.
     */
    private int retryCount = 0;
    private final int pollDelayMs = 3000;
    /**
     * With pollDelayMs, this limits polling to 11 status queries, each after a 3000 ms sleep,
     * which is about 33 s before failure is reported.
     */
    private final int maxRetries = 10;

    public ObveLiaRechargeActivity() {
    }

    /**
     * Each check shows its own prompt and returns, so only the first problem found is reported and
     * nothing is sent.
     */
    final void submit() {
        String s1 = amountEdit.getText().toString();
        if (s1 == null || s1.length() == 0) {
            SystemInfo.ShowDialog(activity, "请输入充值金额", "提示信息", "确定", null, null, null);
            return;
        }
        String s2 = faceValueEdit.getText().toString();
        if (s2 == null || s2.length() == 0) {
            SystemInfo.ShowDialog(activity, "请输入充值卡面额", "提示信息", "确定", null, null, null);
            return;
        }
        // Both fields must hold integer text by this point, because only emptiness has been
        // checked.
        int i = Integer.parseInt(s1);
        int j = Integer.parseInt(s2);
        // The amount is in fen and the face value in yuan. For example, amount 1000 against face
        // value 10 passes, but 1001 against 10 is rejected.
        if (i > j * 100) {
            SystemInfo.ShowDialog(activity, "充值金额大于充值卡面额,请重新输入", "提示信息", "确定", null, null, null);
            return;
        }
        String s3 = serialEdit.getText().toString();
        if (s3 == null || s3.length() == 0) {
            SystemInfo.ShowDialog(activity, "请输入充值卡序列号", "提示信息", "确定", null, null, null);
            return;
        }
        String s4 = passwordEdit.getText().toString();
        if (s4 == null || s4.length() == 0) {
            SystemInfo.ShowDialog(activity, "请输入充值卡密码", "提示信息", "确定", null, null, null);
            return;
        }
        String s5 = cardTypeEdit.getText().toString();
        if (s5 == null || s5.length() == 0) {
            SystemInfo.ShowDialog(activity, "请输入充值卡类型", "提示信息", "确定", null, null, null);
            return;
        }
        // The body is built from the text exactly as typed, for example
        // payMoney="1000"&cardMoney="10"&sn="S"&password="P"&cardType="T"&subjectID="C".
        String s6 = "payMoney=\"" + s1 + "\"";
        if (s2 != null) {
            s6 += "&cardMoney=\"" + s2 + "\"";
        }
        s6 += "&sn=\"" + s3 + "\"";
        s6 += "&password=\"" + s4 + "\"";
        s6 += "&cardType=\"" + s5 + "\"";
        s6 += "&subjectID=\"" + subjectId + "\"";
        InterfaceRequest.submitRecharge(rechargeRequest, activity, s6, true, false);
    }

    /**
     * Here i is the result code, j tells which reply this is and arg holds k bytes of body.
     */
    public void InterfaceNotify(ServerInterface client, NetworkState state, int i, int j, byte arg[], int k, String s, Header headers[]) {
        switch (state) {
            case NetworkState_Complete:
                // Only a zero result code is handled here. Any other value falls through to the
                // failure dialog of a failed request.
                if (i == 0) {
                    String result = null;
                    // An empty body or a failed UTF-8 decode leaves result null, which both reply
                    // branches treat as status -1, so failure is reported.
                    if (arg != null && k > 0) {
                        try {
                            result = new String(arg, "UTF-8");
                        } catch (Exception e) {
                        }
                    }
                    // Any j other than 116 or 117 posts nothing, so no dialog appears.
                    switch (j) {
                        case 116:
                            int status = -1;
                            if (result != null) {
                                // For a body such as A123_1, orderNo becomes A123 and status
                                // becomes 1, which starts polling. A body with no underscore keeps
                                // status -1.
                                int index = result.indexOf("_");
                                if (index != -1) {
                                    orderNo = result.substring(0, index);
                                    status = Integer.parseInt(result.substring(index + 1));
                                }
                            }
                            if (status == 1) {
                                retryCount = 0;
                                // The sleep blocks the thread that delivered this callback for the
                                // whole delay before the first status query.
                                SystemClock.sleep(pollDelayMs);
                                InterfaceRequest.queryRechargeStatus(client, this, orderNo, true, false);
                            } else {
                                Message msg = resultHandler.obtainMessage();
                                msg.arg1 = -1;
                                resultHandler.sendMessage(msg);
                            }
                            break;
                        case 117:
                            status = -1;
                            if (result != null) {
                                // A 117 body is a bare integer: 1 is success, 0 is failure and any
                                // other value means the order is still pending.
                                status = Integer.parseInt(result);
                            }
                            if (status == 1) {
                                Message msg = resultHandler.obtainMessage();
                                msg.arg1 = status;
                                resultHandler.sendMessage(msg);
                            } else if (status == 0 || retryCount++ >= maxRetries) {
                                Message msg = resultHandler.obtainMessage();
                                msg.arg1 = -1;
                                resultHandler.sendMessage(msg);
                            } else {
                                SystemClock.sleep(pollDelayMs);
                                InterfaceRequest.queryRechargeStatus(client, this, orderNo, true, false);
                            }
                            break;
                    }
                    break;
                }
            // Posts the same -1 failure as a 116 reply whose status is not 1.
            case NetworkState_Error:
                Message msg = resultHandler.obtainMessage();
                msg.arg1 = -1;
                resultHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Title action 1 closes the screen. Other actions are ignored.
     */
    public void doTitleViewAction(ObveLiaTitleView obveLiaTitleView, int i) {
        if (i == 1) {
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requested before setContentView, as it must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The bundle from the intent replaces the saved-state bundle. Only rechargeType 1 sets a
        // layout here.
        bundle = getIntent().getExtras();
        int i = bundle.getInt("rechargeType");
        if (i == 1) {
            setContentView(LayoutIds.rechargeActivity);
        }
        String rechargeName = bundle.getString("rechargeName");
        subjectId = bundle.getString("contentID");
        getWindow().setBackgroundDrawableResource(DrawableIds.windowBackground);
        activity = this;
        // The activity serves as both the context and the delegate, so every reply for this object
        // arrives in InterfaceNotify.
        rechargeRequest = new ServerInterface(this, this);
        ObveLiaTitleView seebPlugintitleView = (ObveLiaTitleView) findViewById(ResourceIds.titleView);
        if (seebPlugintitleView != null) {
            seebPlugintitleView.setTitleViewListener(this);
            seebPlugintitleView.setStyle(1, DrawableIds.titleButtonNormal, DrawableIds.titleButtonPressed);
            seebPlugintitleView.setTitle(rechargeName, 0, 0, false);
        }
        amountEdit = (EditText) findViewById(ResourceIds.amountEdit);
        amountEdit.setOnEditorActionListener(this);
        faceValueEdit = (EditText) findViewById(ResourceIds.faceValueEdit);
        faceValueEdit.setOnEditorActionListener(this);
        serialEdit = (EditText) findViewById(ResourceIds.serialEdit);
        serialEdit.setOnEditorActionListener(this);
        passwordEdit = (EditText) findViewById(ResourceIds.passwordEdit);
        passwordEdit.setOnEditorActionListener(this);
        cardTypeEdit = (EditText) findViewById(ResourceIds.cardTypeEdit);
        cardTypeEdit.setOnEditorActionListener(this);
        ((Button) findViewById(ResourceIds.submitButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // The Handler is bound to the thread that runs onCreate, so the dialog is shown there even
        // when a reply arrives on another thread.
        resultHandler = new Handler() {
            public void handleMessage(Message msg) {
                String prompt = null;
                switch (msg.arg1) {
                    case 0:
                    case 1:
                        prompt = "充值成功";
                        break;
                    default:
                        prompt = "充值失败";
                        break;
                }
                SystemInfo.ShowDialog(activity, prompt, "提示信息", "确定", null, null, null);
            }
        };
    }

    public void onDestroy() {
        // Released before super.onDestroy. A null check guards against onCreate not having created
        // it.
        if (rechargeRequest != null) {
            rechargeRequest.release();
        }
        super.onDestroy();
    }

    public boolean onEditorAction(TextView textView, int i, KeyEvent keyevent) {
        // Returning false keeps the keyboard's default handling.
        if (i == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        return false;
    }

    public void onResume() {
        // notify_conn is inherited and runs on every resume, before the base class's onResume.
        notify_conn();
        super.onResume();
    }
}
