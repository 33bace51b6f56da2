package com.alnedex.hmreader.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.alnedex.hmreader.common.widget.ToastHelper;
import com.iflytek.util.common.KeyboardUtil;

/**
 * The app's screens: each starts screens for results through its listeners and names its function
 * path for the stats.
 */
public class BaseActivity extends FragmentActivity implements ActivityStarter {

    public Context context;
    protected Activity activity;

    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        if (title() != null) {
            setTitleText(title());
        }
    }

    @Override
    public void start(int requestCode, Intent intent, ActivityResultListener listener) {
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.onActivityResult(resultCode, data);
        }
    }

    /** The screen's name for the stats; its class name unless the screen names one. */
    public String getStatisticsName() {
        return pageName();
    }

    /** The name the screen gives itself in the stats, e.g. "PAGE_BOOK_SEARCH"; null for none. */
    protected String pageName() {
        return null;
    }

    /** The screen's title; null keeps the manifest's label. */
    protected String title() {
        return null;
    }

    public void showToast(String text) {
        ToastHelper.show(this, text);
    }

    public void showToast(int resId, int duration) {
        ToastHelper.show(this, getString(resId), duration);
    }

    public void showError(String message) {
        ToastHelper.show(this, message);
    }

    public void hideKeyboard() {
        KeyboardUtil.hide(this);
    }

    /** The page shown in the screen, for the stats; none unless the screen names one. */
    protected String getSubPageName() {
        return null;
    }

    /** The screen's statistics name, then the name of the page shown in it, e.g. "PAGE_CATEGORY_5/排行". */
    public String getPagePath() {
        String name = TextUtils.isEmpty(getStatisticsName()) ? getClass().getSimpleName() : getStatisticsName();
        return getSubPageName() == null ? name : name + "/" + getSubPageName();
    }

    /** The screen's title, shown in its action bar. */
    public void setTitleText(String title) {
        setTitle(title);
    }

    /** The platform's lookup under the name HasViews gives it (the generated screens' views). */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * The screen and the page shown in it, e.g. "MainActivity/PAGE_CHANNEL_1/精选": the screen's
     * class, then each shown page's statistics name and sub-page name.
     */
    public String getFunctionPath() {
        StringBuilder path = new StringBuilder(getClass().getSimpleName());
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                for (String name : new String[]{((BaseFragment) fragment).getStatisticsPageName(), ((BaseFragment) fragment).getStatisticsSubPageName()}) {
                    if (name != null) {
                        path.append('/').append(name);
                    }
                }
            }
        }
        return path.toString();
    }
}
