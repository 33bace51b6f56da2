/*
 * Shows an about screen with a title bar and the installed version name, and lets the user either
 * call the service number or ask the server for a newer version. A check-update tap clears
 * SystemInfo.updateInfo and hands the request to InterfaceRequest.PluginCheckUpdate. A completed,
 * error-free reply with request id 113 is parsed in InterfaceNotify, which may store a new
 * SystemInfo.UpdateInfo, and then posts message 4096 through Dispatch to handleListener. The
 * handler shows an update dialog when updateInfo is set and a toast otherwise. The static instance
 * field refers to the live screen between onCreate and onDestroy.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.view.dialog.XAlertDialog;
import com.renledor.NetworkDelegate.NetworkState;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.StringIds;

/**
 * Overrides InterfaceNotify without calling the base version, so on this screen only the
 * update-check reply is handled, and the base class's download (131) and order (104) handling does
 * not run.
 */
public class ObveLiaAboutActivity extends ObveLiaBaseActivity implements ServerInterfaceDelegate {

    // 调试用Tag标识
    private static final String TAG = ObveLiaAboutActivity.class.getSimpleName();

    /**
     * Holds the most recently created instance, until it is destroyed.
     */
    public static ObveLiaAboutActivity instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activityAbout);
        instance = this;

        // 标题初始化
        ObveLiaTitleView mTitleView = (ObveLiaTitleView)this.findViewById(ResourceIds.titleView);
        if (mTitleView != null)
        {
            // With this listener, the back button (identifier 1) reaches doTitleViewAction in the
            // base class, which hides the keyboard and finishes the screen.
            mTitleView.setTitleViewListener(this);
            mTitleView.setStyle(1, DrawableIds.titleBackNormal, DrawableIds.titleBackPressed);
            mTitleView.setTitle(getString(StringIds.aboutTitle), 0, 0, false);
        }

        RelativeLayout mTitleLayout = (RelativeLayout)mTitleView.findViewById(ResourceIds.titleLayout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTitleLayout.getLayoutParams();
        // The float dimension is truncated by the cast. The params object is edited in place
        // before the first layout pass, so the new height takes effect without a setLayoutParams
        // call.
        lp.height = (int) DimenIds.titleBar.height;

        // 显示版本号
        TextView versionView = (TextView)this.findViewById(ResourceIds.versionText);
        String versionName = getVersionName();
        // When the version cannot be read, the text view keeps whatever text the layout gave it.
        if (versionName != null)
        {
            versionView.setText(getString(StringIds.versionPrefix) + versionName);
        }
    }

    /**
     * Reads versionName from the package's own PackageInfo; flags 0 ask for no extra data. Returns
     * null when the lookup throws, for example with NameNotFoundException.
     */
    private String getVersionName()
    {
        String version = null;
        try {
            String pkName = this.getPackageName();
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkName, 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public void onPreferenceViewClick(View view)
    {
        // Dispatches on the clicked view's id. Any other id does nothing.
        if (view.getId() == ResourceIds.servicePhoneItem)
        {
            String serviceNum = "tel:" + getString(StringIds.servicePhone);
            // ACTION_CALL dials at once without the dialer's confirmation step, and needs the
            // CALL_PHONE permission; without it startActivity throws SecurityException.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(serviceNum));
            startActivity(callIntent);
        }
        else if (view.getId() == ResourceIds.checkUpdateItem)
        {
            // Clears any earlier result, so a reply that carries no update leaves it null and the
            // handler shows the toast rather than an old dialog.
            SystemInfo.updateInfo = null;
            InterfaceRequest.PluginCheckUpdate(ObveLiaMainActivity.instance, this, true, false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The base onResume has already re-registered this screen as ServerInterface.currActivity;
        // notify_conn then restarts a download that was left pending.
        notify_conn();
    }

    @Override
    public void onDestroy()
    {
        // Clears the static only if it still points here, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void InterfaceNotify(ServerInterface si, NetworkState nState, int nError, int nRequestId, byte[] data, int dataLen,
            String sFileName, Header[] mHticketHeaders)
    {

        // Other network states, nonzero errors and other request ids are ignored.
        if (nState == NetworkState.NetworkState_Complete)
        {
            if (nError == 0)
            {
                switch (nRequestId)
                {
                    // 更新校验
                    case 113:
                    {
                        String responseResult = null;
                        if (data != null && dataLen > 0)
                        {
                            try
                            {
                                // If decoding throws, responseResult stays null; parsing is
                                // skipped and the message below is still sent, so the handler
                                // falls through to its toast.
                                responseResult = new String(data, "UTF-8");
                            }
                            catch (Exception e)
                            {
                            }
                        }

                        if (responseResult != null)
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(responseResult);
                                if (jsonObject != null)
                                {
                                    // getLong throws JSONException when status is missing. Any
                                    // value other than 1000 leaves updateInfo null, which leads to
                                    // the toast.
                                    long status = jsonObject.getLong("status");
                                    if (status == 1000L)
                                    {
                                        // Missing keys throw JSONException rather than returning
                                        // null, so parsing stops at the catch below. No "update"
                                        // means there is no newer version.
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        if (dataObject != null)
                                        {
                                            // optJSONObject returns null rather than throwing, so
                                            // a missing update object is not treated as an error.
                                            JSONObject updateObject = dataObject.optJSONObject("update");
                                            if (updateObject != null)
                                            {
                                                SystemInfo.UpdateInfo updateInfo = new SystemInfo.UpdateInfo();
                                                if (updateInfo != null)
                                                {
                                                    // Published before its fields are filled. A key that
                                                    // is missing after this point leaves a partly filled
                                                    // object, but the catch below shows no dialog for it.
                                                    SystemInfo.updateInfo = updateInfo;

                                                    // Any isForce value other than "0" (case ignored),
                                                    // such as "1" or "true", sets forceUpdate. For "0"
                                                    // the field is left as constructed.
                                                    String forceString = updateObject.getString("isForce");
                                                    if (forceString != null && !forceString.equalsIgnoreCase("0"))
                                                    {
                                                        updateInfo.forceUpdate = true;
                                                    }

                                                    updateInfo.updateUrl = updateObject.getString("url");
                                                    updateInfo.updateVersion = updateObject.getString("versionNo");
                                                    updateInfo.updateMessage = updateObject.getString("message");
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            catch (JSONException e)
                            {
                                // A malformed reply tells nothing, like a failed request.
                                e.printStackTrace();
                                break;
                            }
                        }

                        // Sent unless parsing failed. The handler then picks the dialog or the
                        // toast depending on SystemInfo.updateInfo. 4096 must match the case in
                        // handleListener.
                        Message msg = new Message();
                        msg.what = 4096;
                        Dispatch.getInstance().sendMessage(msg, TAG, handleListener);

                    }
                        break;

                    default:
                        break;
                }

            }
        }

    }

    /**
     * Receives the messages that InterfaceNotify posts through Dispatch and handles only what
     * 4096.
     */
    HandleListener handleListener = new HandleListener()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 4096:
                    showUpdateDialog();
                    break;

                default:
                    break;
            }
        }

        @SuppressLint("NewApi")
        private void showUpdateDialog()
        {
            if (SystemInfo.updateInfo != null)
            {
                final XAlertDialog dialog = new XAlertDialog(ObveLiaAboutActivity.this);
                dialog.setPositiveButton("\u66f4\u65b0", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The URL is read before updateInfo is cleared on the next step. Reversing
                        // the two would dereference null here.
                        SystemInfo.startBrowser(ObveLiaAboutActivity.this, SystemInfo.updateInfo.updateUrl);

                        // 退出程序
                        SystemInfo.updateInfo = null;
                        ObveLiaAboutActivity.this.finish();

                        dialog.dismiss();
                        // Ends the whole process, not just this screen, so every other activity in
                        // it goes too. The browser was already started as a separate activity.
                        System.exit(0);
                    }
                });

                // For a forced update a fixed prefix is placed before the server text; otherwise
                // the text is used as received. If updateMessage is null, message stays null and
                // the dialog gets null.
                String message = SystemInfo.updateInfo.updateMessage;
                if (message != null)
                {
                    if (SystemInfo.updateInfo.forceUpdate)
                    {
                        message = "\u53d1\u73b0\u65b0\u7248\u672c\uff0c\u9700\u8981\u5347\u7ea7\u540e\u624d\u80fd\u7ee7\u7eed\u4f7f\u7528!" + SystemInfo.updateInfo.updateMessage;
                    }
                    else
                    {
                        message = SystemInfo.updateInfo.updateMessage;
                    }
                }

                // 如果不是强制更新显示取消按钮
                if (!SystemInfo.updateInfo.forceUpdate)
                {
                    // A forced update therefore offers only the positive button, which ends the
                    // app.
                    dialog.setNegativeButton("\u53d6\u6d88", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Cancel drops the parsed info; the next check also clears it before
                            // asking again.
                            SystemInfo.updateInfo = null;
                        }
                    });
                }

                dialog.setMessage(message);
                dialog.show();
            }
            else
            {
                // Reached when no update was stored: the status was not 1000, there was no update
                // object, or the reply was empty or could not be decoded.
                Toast.makeText(ObveLiaAboutActivity.this, "\u60a8\u4f7f\u7528\u7684\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", Toast.LENGTH_LONG).show();
            }
        }
    };
}
