package com.obvelia;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

import unnamed.PtrRefreshHandler;

class GuGuBookReadActivity$12 implements PtrRefreshHandler {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$12(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout layout) {
        // The web view reloads only while f() returns false.
        if (!activity.mPtrFrame.f()) {
            activity.webView.Refresh(false, false);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout layout, View content, View header) {
        // Always returns false, so a pull gesture never starts a refresh through this handler.
        return false;
    }
}
