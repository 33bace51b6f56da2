package com.obvelia;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

import in.srain.cube.views.ptr.PtrHandler;

class ObveLiaBookDetailActivity$1
    implements PtrHandler {

  final ObveLiaBookDetailActivity activity;

  ObveLiaBookDetailActivity$1(ObveLiaBookDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onRefreshBegin(PtrFrameLayout frame) {

  }

  @Override
  public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
    // Always false, so a pull gesture never starts a refresh. That is why onRefreshBegin is empty.
    return false;
  }
}
