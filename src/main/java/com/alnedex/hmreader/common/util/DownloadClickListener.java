/*
 * Handles the download button of the optional update dialog by opening the flow message's deep
 * link when one is available, or else by installing an APK already saved in the external cache.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.common.IflyHelper;
import com.alnedex.hmreader.app.bean.FlowMsg;

import java.io.File;

final class DownloadClickListener implements AlertDialog.OnClickListener {
    final boolean isDeepLinkAvailable;
      final Context context;
      final FlowMsg flowMsg;
      final  boolean isNeedDownload;
      final String fileName;

    DownloadClickListener(boolean isDeepLinkAvailable, Context context, FlowMsg flowMsg, boolean isNeedDownload,String fileName) {
        this.isDeepLinkAvailable = isDeepLinkAvailable;
        this.context = context;
        this.flowMsg = flowMsg;
        this.isNeedDownload = isNeedDownload;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View view) {
        // The deep link takes priority over installation; when both flags are false the click does
        // nothing.
        if (this.isDeepLinkAvailable) {
            IflyHelper.deepLinkStartActivity(this.context, this.flowMsg.getFlowDeepLink());
        } else if (this.isNeedDownload) {
            // This is the same temp/fileName location under the external cache that DownloadHelper
            // downloads APKs into.
            File path = new File(this.context.getExternalCacheDir(), "temp");
            File file = new File(path, this.fileName);
            DownloadHelper.installApk(this.context, file);
        }
    }
}
