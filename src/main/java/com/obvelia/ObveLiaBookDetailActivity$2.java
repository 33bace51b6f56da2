package com.obvelia;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * UI listener added beside the header. Only the prepare and reset callbacks do anything.
 */
class ObveLiaBookDetailActivity$2
    implements PtrUIHandler {

  final ObveLiaBookDetailActivity activity;

  @Override
  public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator refreshState) {

  }

  @Override
  public void onUIReset(PtrFrameLayout frame) {
    pullCount++;
  }

  @Override
  public void onUIRefreshPrepare(PtrFrameLayout frame) {
    // Sets a fixed activity title each time a pull is about to refresh.
    activity.setTitle("GuGu");
  }

  @Override
  public void onUIRefreshBegin(PtrFrameLayout frame) {
  }

  @Override
  public void onUIRefreshComplete(PtrFrameLayout frame) {
  }

  private int pullCount;

  ObveLiaBookDetailActivity$2(ObveLiaBookDetailActivity activity) {
    this.activity = activity;
    pullCount = 0;
  }
}
