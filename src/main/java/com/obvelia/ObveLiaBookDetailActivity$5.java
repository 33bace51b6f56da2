package com.obvelia;

import android.os.Message;

import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.handler.HandleListener;

class ObveLiaBookDetailActivity$5 implements HandleListener {

  final ObveLiaBookDetailActivity activity;

  @Override
  public void handleMessage(Message msg) {
    // 10202 and 10300 come from the activity; 10203 and 10204 come from the observers and the page
    // handler. Unknown codes are ignored.
    switch (msg.what) {
      default:
        break;

      case 10202: {
        activity.mPtrFrame.autoRefresh();
        break;
      }
      case 10300: {
        activity.mPtrFrame.autoRefresh();
        String url = (String) msg.obj;
        // An empty path is not loaded, but the step above has already run.
        if (url == null || url.length() == 0) {
          return;
        }
        activity.webView.loadUrl(url);
        break;
      }
      case 10203: {
        activity.mPtrFrame.refreshComplete();
        break;
      }
      case 10204: {
        String toastText = String.valueOf(msg.obj);
        // Shows the text for 1000 ms.
        ToastUtil.showToast(activity.context, toastText, 1000);
        break;
      }
    }
  }

  ObveLiaBookDetailActivity$5(ObveLiaBookDetailActivity activity) {
    this.activity = activity;
  }
}
