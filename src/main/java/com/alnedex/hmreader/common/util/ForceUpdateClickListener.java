package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.app.bean.FlowMsg;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.common.IflyHelper;

import java.io.File;

/**
 * The button of the forced update: opens the app by its deep link when it is installed, else
 * installs the package downloaded for it.
 */
final class ForceUpdateClickListener implements AlertDialog.OnClickListener {

    final boolean isDeepLinkAvailable;
    final Context context;
    final FlowMsg flowMsg;
    final String fileName;

    ForceUpdateClickListener(boolean isDeepLinkAvailable, Context context, FlowMsg flowMsg, String fileName) {
        this.isDeepLinkAvailable = isDeepLinkAvailable;
        this.context = context;
        this.flowMsg = flowMsg;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View view) {
        if (isDeepLinkAvailable) {
            IflyHelper.deepLinkStartActivity(context, flowMsg.getFlowDeepLink());
        } else {
            DownloadHelper.installApk(context, new File(new File(context.getExternalCacheDir(), "temp"), fileName));
        }
    }
}
