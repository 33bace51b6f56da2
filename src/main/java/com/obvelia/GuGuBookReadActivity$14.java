package com.obvelia;

import in.srain.cube.views.ptr.PtrFrameLayout;

import unnamed.PtrRefreshState;
import unnamed.PtrUiHandler;

class GuGuBookReadActivity$14 implements PtrUiHandler {
    final GuGuBookReadActivity activity;
    /**
     * Counts UI resets, starting from 0.
     */
    private int refreshCount;

    GuGuBookReadActivity$14(GuGuBookReadActivity activity) {
        this.activity = activity;
        refreshCount = 0;
    }

    @Override
    public void onUIReset(PtrFrameLayout layout) {
        refreshCount++;
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout layout, boolean flag, byte status, PtrRefreshState refreshState) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout layout) {
        // Every refresh start sets the same fixed title.
        activity.setTitle("GuGu");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout layout) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout layout) {
    }
}
