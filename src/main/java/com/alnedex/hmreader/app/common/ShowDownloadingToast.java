/*
 * Shows the downloading-ad toast in the bridge's context; wrapping it in a Runnable lets it be
 * posted to run later on another thread's handler.
 */
package com.alnedex.hmreader.app.common;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.widget.ToastHelper;

class ShowDownloadingToast implements Runnable {

    final JSInterface jsInterface;

    ShowDownloadingToast(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        ToastHelper.show(jsInterface.context, jsInterface.context.getString(R.string.downloading_ad_apk));
    }
}
