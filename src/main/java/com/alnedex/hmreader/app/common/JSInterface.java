package com.alnedex.hmreader.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.common.controller.WebViewActivity;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BrowserFragment;
import com.alnedex.hmreader.common.c.LoadingDialog;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.alnedex.hmreader.common.util.DownloadHelper;
import com.iflytek.drip.DripPay;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.util.handler.Dispatch;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The object a page's script calls, as window.JSInterface. The page's calls come on a thread of
 * the web view, so what shows on the screen is posted to the UI thread.
 */
public class JSInterface {

    final BrowserFragment fragment;
    final Context context;
    final WebView webView;

    /** The recharge the page pays: its amount and order. */
    String money;
    String orderNo;
    /** The statistics code of the recharge's channel ("2" alipay, "3" wxpay), for RechargeSuccessCallback. */
    String rechargeChannel;
    /** Shown while a paid order is synced. */
    LoadingDialog loadingDialog;

    public JSInterface(BrowserFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.webView = webView;
    }

    /** The page has an area that scrolls sideways, given in dp of its content. */
    @JavascriptInterface
    public void addHorizontalScrollRect(float left, float top, float right, float bottom) {
        fragment.horizontalScrollRects.add(new RectF(left, top, right, bottom));
    }

    /** Opens the recharge page; once it is paid, this screen gets the recharge result (20). */
    @JavascriptInterface
    public void openRecharge(String title, String url) {
        WebViewActivity.startWebViewForResultWithActivity(context, title, url, activityInfo());
    }

    /**
     * Pays the charge that the page's server made for an order (JSON, with its "channel") through
     * the payment SDK; RechargePayListener takes it from there.
     */
    @JavascriptInterface
    public void pay(String orderNo, String money, String charge) {
        this.orderNo = orderNo;
        this.money = money;
        // The amount that the recharge result reports to a guest (WebViewActivity).
        PreferenceUtils.getInstance().putString("RECHARGE_AMOUNT", money);
        DripPay.pay((Activity) context, charge, new RechargePayListener(this));
    }

    /** Opens the sign-in screen. */
    @JavascriptInterface
    public void login() {
        if (context instanceof BaseActivity) {
            LoginHelper.login((Activity) context, (BaseActivity) context, new JSActivityResultListener(this), null, activityInfo());
        }
    }

    /** Asks the server for an ad position's content; the page gets it in adContentCallback. */
    @JavascriptInterface
    public void getAdContent(String positionId) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getAdContentUrl())
                .addParams("positionId", positionId).parser(new AbstractParser() {
                    @Override
                    public Object parse(JSONObject jsonObject) {
                        return String.valueOf(jsonObject);
                    }
                }).callback(new AdContentCallback(this)));
    }

    /** Asks whether to download the app of an ad ({"title", "url", "packageName"}). */
    @JavascriptInterface
    public void downloadAd(String ad) throws JSONException {
        final JSONObject adObject = new JSONObject(ad);
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog(context).setMessage(adObject.optString("title"))
                        .setRightButton(context.getString(R.string.download_ad), new DownloadAdClickListener(JSInterface.this, adObject))
                        .setLeftButton(context.getString(R.string.next_time_say), null).show();
            }
        });
    }

    /** Installs the ad's app when its package is downloaded, else downloads it and installs it then. */
    void handleDownloadAd(JSONObject adObject) {
        String url = adObject.optString("url");
        String fileName = adObject.optString("packageName") + ".apk";
        if (DownloadHelper.isDownloaded(context, url, fileName)) {
            DownloadHelper.install(context, new File(new File(context.getExternalCacheDir(), "temp"), fileName));
        } else {
            DownloadHelper.download(context, url, fileName, false, true, true, null);
            Dispatch.getInstance().postByUIThread(new ShowDownloadingToast(this));
        }
    }

    private ActivityInfo activityInfo() {
        return context instanceof WebViewActivity ? ((WebViewActivity) context).getPageActivityInfo() : null;
    }
}
