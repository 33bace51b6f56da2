/*
 * Hosts a browser fragment for a URL and title passed in the intent, and offers static starters
 * that build that intent. Most starters target HMWebViewActivity_, which fills the fields from the
 * extras and then calls loadFragment; startWebView uses an implicit action instead. When a result
 * code of 20 comes back, the activity shows a recharge message, or a login prompt if the user is
 * not logged in. It also supplies statistics names and logs the page path on resume when an id is
 * set.
 */
package com.alnedex.hmreader.app.common.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BrowserFragment;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.EventLogger;
import com.alnedex.hmreader.common.util.StatLogger;
import com.alnedex.hmreader.common.widget.ToastHelper;

public class WebViewActivity extends BaseActivity {

    /**
     * These fields are package-private so HMWebViewActivity_ can fill them from the intent extras.
     */
    String title;

    String url;

    String statistics;

    String id;

    ActivityInfo activityInfo;

    /**
     * Null until loadFragment runs.
     */
    private BrowserFragment browserFragment;

    public static void startCategoryWebView(Context context, String url, ActivityInfo activityInfo) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // Uses the text after the first "=": "cat?id=12" gives "PAGE_CATEGORY_12". With no "=",
        // indexOf returns -1, so the whole URL is used. A null url throws here.
        intent.putExtra("statistics", "PAGE_CATEGORY_" + url.substring(url.indexOf("=") + 1));
        intent.putExtra("activityInfo", activityInfo);
        intent.setClass(context, HMWebViewActivity_.class);
        context.startActivity(intent);
    }

    public static void startWebView(Context context, String url, String title) {
        // Resolved by an action name built from the app's package name rather than by class.
        // FLAG_ACTIVITY_NEW_TASK lets the caller be a non-activity context.
        Intent intent = new Intent(HMApp.getApp().getPackageName() + ".HM_WEBVIEW");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWebViewWithTitle(Context context, String title, String url) {
        // The shorter starters fill the missing extras with "" and activityInfo with null, and all
        // end in startWebViewWithActivity.
        startWebViewWithTitleAndId(context, title, url, "");
    }

    public static void startWebViewWithTitleAndId(Context context, String title, String url, String id) {
        startWebViewWithId(context, title, url, "", id);
    }

    public static void startWebViewWithId(Context context, String title, String url, String statistics, String id) {
        startWebViewWithActivity(context, title, url, statistics, id, null);
    }

    public static void startWebViewWithActivity(Context context, String title, String url, String statistics, String id, ActivityInfo activityInfo) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("activityInfo", activityInfo);
        intent.putExtra("statistics", statistics);
        intent.putExtra("id", id);
        intent.setClass(context, HMWebViewActivity_.class);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, because the result comes back to it. If the caller is
     * itself an HMWebViewActivity_, its onActivityResult passes request code 20 on to
     * onRechargeResult.
     */
    public static void startWebViewForResult(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(context, HMWebViewActivity_.class);
        ((Activity) context).startActivityForResult(intent, 20);
    }

    /**
     * Same as startWebViewForResult, plus the activityInfo extra.
     */
    public static void startWebViewForResultWithActivity(Context context, String title, String url, ActivityInfo activityInfo) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("activityInfo", activityInfo);
        intent.setClass(context, HMWebViewActivity_.class);
        ((Activity) context).startActivityForResult(intent, 20);
    }

    public void loadFragment() {
        setTitleText(title);
        // Runs from onViewChanged after the layout is set, because the R.id.fragment container
        // must exist before the fragment is added.
        browserFragment = BrowserFragment.newInstance(title, url, id);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commit();
    }

    @Override
    public String getStatisticsName() {
        return statistics;
    }

    /**
     * 20 matches the result code that OrderSyncCallback sets before finishing after a paid order.
     */
    public void onRechargeResult(int resultCode) {
        if (resultCode == 20) {
            showRechargeResult();
        }
    }

    private void showRechargeResult() {
        if (AppConfigUtil.loggedIn) {
            ToastHelper.show(this, getString(R.string.recharge_done_tips), Toast.LENGTH_LONG);
        } else {
            // The recharge amount is read from preferences under "RECHARGE_AMOUNT", then logged
            // and passed to the login button's listener.
            String amount = PreferenceUtils.getInstance().getString("RECHARGE_AMOUNT");
            EventLogger.logEvent("PAGE_RECHARGE", amount);
            AlertDialog dialog = new AlertDialog(activity);
            dialog.setMessage(getString(R.string.recharge_done_no_login_tips))
                    .setCenterButton(getString(R.string.go_login), new RechargeLoginClickListener(WebViewActivity.this, amount))
                    .show();
        }
    }

    @Override
    protected String getSubPageName() {
        // Returns null until the fragment exists, since the sub-page name comes from it.
        return browserFragment != null ? browserFragment.getStatisticsSubPageName() : null;
    }

    /** The activity the page was opened for (Activity.getActivityInfo() is the platform's own). */
    public ActivityInfo getPageActivityInfo() {
        return this.activityInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path is logged only for pages opened with a non-empty id.
        if (!StringUtils.isEmpty(id)) {
            StatLogger.logPathWithActivity(getPagePath(), activityInfo);
        }
    }
}
