package com.obvelia;

import com.iflytek.business.common.Result;
import com.iflytek.business.page.PageDownloader;
import com.iflytek.pay.interfaces.IObserver;

import unnamed.StringIds;

class ObveLiaBookDetailActivity$3
    implements IObserver {

  final ObveLiaBookDetailActivity activity;

  /**
   * First stops the refresh indicator (10203), then shows the download-failed toast (10204). Both
   * run 50 ms later on the UI thread.
   */
  @Override
  public void onError(int errorCode) {
    ObveLiaBookDetailActivity.dispatchDelayedMessage(activity, 10203);
    ObveLiaBookDetailActivity.dispatchDelayedMessageWithObject(activity, 10204,
        activity.context.getString(StringIds.pageDownloadFailed));
  }

  @Override
  public void onResult(Result result) {
    switch (result.getState()) {
      // Only state 4096 is acted on: the downloaded file path is passed on for loading. Other
      // states are ignored.
      case 4096: {
        ObveLiaBookDetailActivity.dispatchLoadUrlMessage(activity, PageDownloader.getInstance().getPageFile());
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onStart() {
  }

  ObveLiaBookDetailActivity$3(ObveLiaBookDetailActivity activity) {
    this.activity = activity;
  }
}
