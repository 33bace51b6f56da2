/*
 * The concrete WebViewActivity that the class-based starters launch. It copies the intent extras
 * into the inherited fields before the base onCreate runs, then sets the webview layout. Each
 * setContentView notifies the view-change notifier, whose callback runs loadFragment, so the
 * browser fragment is added only after the layout holding its container exists. Results with
 * request code 20 are passed on to onRechargeResult.
 */
package com.alnedex.hmreader.app.common.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HMWebViewActivity_ extends WebViewActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ and the base onCreate run, so
        // listeners registered then attach to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Extras must be injected before loadFragment reads title, url and id.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged and so loadFragment; each further setContentView call would add
        // another fragment.
        setContentView(R.layout.activity_webview);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectExtras_() {
        android.os.Bundle extras_ = getIntent().getExtras();
        // Keys absent from the extras leave their fields untouched, so those fields stay null.
        if (extras_ != null) {
            if (extras_.containsKey("title")) {
                this.title = extras_.getString("title");
            }
            if (extras_.containsKey("url")) {
                this.url = extras_.getString("url");
            }
            if (extras_.containsKey("statistics")) {
                this.statistics = extras_.getString("statistics");
            }
            if (extras_.containsKey("id")) {
                this.id = extras_.getString("id");
            }
            if (extras_.containsKey("activityInfo")) {
                // activityInfo travels in the intent as a Serializable and is read back with a
                // cast.
                this.activityInfo = (ActivityInfo) extras_.getSerializable("activityInfo");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes the fields, but the fragment already added keeps the values it
        // was created with.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 20 is the one used by startWebViewForResult and
            // startWebViewForResultWithActivity.
            case 20:
                onRechargeResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loadFragment();
    }
}
