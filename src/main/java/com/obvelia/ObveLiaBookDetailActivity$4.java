package com.obvelia;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.iflytek.ggread.abstracts.PageLoadStateHandler;

class ObveLiaBookDetailActivity$4 extends PageLoadStateHandler {

  final ObveLiaBookDetailActivity activity;

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // Every finished load, including the one started by message 10300, stops the pull indicator
    // through message 10203.
    ObveLiaBookDetailActivity.dispatchDelayedMessage(activity, 10203);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
  }

  ObveLiaBookDetailActivity$4(ObveLiaBookDetailActivity activity) {
    this.activity = activity;
  }
}
