/*
 * Base activity for the reader screens. In onCreate it records itself as context and as
 * ServerInterface.currActivity, and when initGlobalParams is true it initializes SystemInfo's
 * global parameters. Its InterfaceNotify acts on two completed requests: a finished file download
 * (131) opens ObveLiaBookDetailActivity on the local file, and an order reply (104) shows a toast
 * based on the reply's status. notify_conn, which ObveLiaAboutActivity calls from onResume,
 * restarts a download flagged "2" once a network is connected, and that download's completion
 * comes back to case 131. The class also finishes the screen on the title bar's back button and
 * forwards pause and resume to an optional webView and to FlowerCollector.
 */
package com.obvelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.common.KeyboardUtil;
import com.renledor.NetworkDelegate.NetworkState;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PluginConstants;
import unnamed.Session;
import unnamed.TitleViewActionListener;

/**
 * [插件Activity基类]<br>
 */
public class ObveLiaBaseActivity extends Activity implements ServerInterfaceDelegate, TitleViewActionListener
{

    public static Boolean bookreadPush = false;

    /** The user's session: who is logged in and which book is being read. */
    public static final Session session = new Session();

    /**
     * Set in onCreate. Before that it is null, and isNetworkConnected(context) then returns false.
     */
    public Context context = null;
    protected CustomWebView webView = null;
    /**
     * Read once in onCreate, so a subclass that sets it to false must do so in a field initializer
     * or its constructor.
     */
    protected boolean initGlobalParams = true;
    protected TextView tvReminder = null;

    public PtrClassicFrameLayout mPtrFrame;

    public ObveLiaBaseActivity()
    {
        super();
    }

    @Override
    public void InterfaceNotify(ServerInterface si, NetworkState nState, int nError, int nRequestId, byte[] data,
            int dataLen, String sFileName, Header[] mHticketHeaders)
    {
        // Only a completed request with nError 0 is acted on. Every other state, error or request
        // id is ignored.
        switch (nState)
        {

            case NetworkState_Complete:
            {
                // 没有错误
                if (nError == 0)
                {
                    switch (nRequestId)
                    {

                        // 文件下载
                        case 131:
                        {
                            // 下载到本地的文件合法
                            if (sFileName != null)
                            {
                                Intent intent = new Intent(this, ObveLiaBookDetailActivity.class).putExtra(
                                        "contenturl", ObveLiaLoginActivity.contentUrl).putExtra(                                        "contentfile", "file://" + sFileName).putExtra("contentname", "");
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);

                            }

                        }
                            break;

                        // 订购
                        case 104:
                        {
                            String responseResult = null;
                            if (data != null && dataLen > 0)
                            {
                                try
                                {
                                    // When decoding fails the exception is logged under an empty
                                    // tag and responseResult stays null.
                                    responseResult = new String(data, "UTF-8");
                                }
                                catch (Exception e)
                                {
                                    Log.e("", e.toString());
                                }
                            }

                            try
                            {
                                JSONObject jsonObject = new JSONObject(responseResult);
                                // A missing or non-integer status throws JSONException, which is
                                // printed, and no toast is shown. Status 1000 gives the first
                                // toast; any other value gives the second.
                                int status = jsonObject.getInt("status");
                                if ( status == 1000)
                                {
                                    Toast.makeText(this, "\u8ba2\u8d2d\u6210\u529f", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(this, "\u8ba2\u8d2d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                            break;

                        default:
                            break;
                    }
                }
            }
                break;

            default:
                break;
        }
    }

    @Override
    public void doTitleViewAction(ObveLiaTitleView titleView, int identifier)
    {
        // 1 为返回按钮
        if (identifier == 1)
        {
            // 关闭键盘
            KeyboardUtil.hide(this);
            // The keyboard is hidden first, while the window that holds it still exists.
            this.finish();

        }
    }

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo reports CONNECTED. Failing
     * that, and only when there is an active network, it returns true for Wi-Fi or for a UMTS
     * telephony network type; other mobile types such as LTE do not count. A null context gives
     * false.
     */
    public boolean isNetworkConnected(Context mContext)
    {
        if (mContext != null)
        {
            ConnectivityManager connManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

            NetworkInfo[] info = connManager.getAllNetworkInfo();
            if (info != null)
            {
                if (info.length > 0)
                {
                    for (int i = 0; i < info.length; i++)
                    {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        {
                            return true;
                        }
                    }
                }
            }

            if (mNetworkInfo != null)
            {
                TelephonyManager telephonyManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (connManager.getActiveNetworkInfo() != null)
                {
                    if (connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        return true;
                    }
                }
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)
                {
                    return true;
                }

            }

        }
        return false;
    }

    public void notify_conn()
    {
        // Nothing happens unless the login screen has set a download flag, and only the value "2"
        // starts a download.
        if (ObveLiaLoginActivity.downloadFlag != null)
        {
            if (isNetworkConnected(context))
            {
                if (ObveLiaLoginActivity.downloadFlag.equals("2"))
                {
                    // The flag is reset before the request is made, so the download is not started
                    // again on the next resume.
                    ObveLiaLoginActivity.downloadFlag = "";
                    // Request id 131 makes the finished download come back to case 131 in
                    // InterfaceNotify, which opens the book detail screen. The file is written
                    // under PluginConstants.downloadDir.
                    InterfaceRequest.PluginDownloadFile(ObveLiaMainActivity.instance, ObveLiaBaseActivity.this,
                            131,
                            ObveLiaLoginActivity.contentUrl, null,
                            PluginConstants.downloadDir, ".cache", true, false, false);
                }

            }
        }
    }

    /** Keeps the screen on, unless the reader's screen-on setting (-1) lets it sleep. */
    public void applyScreenSettings()
    {
        if (SystemInfo.readPageParam.screenOnMode == -1)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        context = this; // 获取当前Context
        // 注册ServerInterface当前Activity，回调时使用
        ServerInterface.currActivity = this;

        // 初始化
        if (initGlobalParams)
        {
            SystemInfo.InitGlobalParams(this, null);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        {
            if (webView != null)
            {
                webView.OnPause();
            }
        }
        // 事件分析
        FlowerCollector.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-registers this screen because another activity may have taken currActivity while this
        // one was paused, and server callbacks would otherwise go there.
        ServerInterface.currActivity = this;

        {
            if (webView != null)
            {
                webView.OnResume();
            }
        }
        // 事件分析
        FlowerCollector.onResume(this);
    }

}
