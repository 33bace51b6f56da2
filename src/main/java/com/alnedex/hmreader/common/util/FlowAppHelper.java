package com.alnedex.hmreader.common.util;

import android.app.Activity;

import com.alnedex.hmreader.app.bean.FlowMsg;
import com.iflytek.lab.dialog.AlertDialog;

/**
 * Offers a partner app in place of one of the app's own screens.
 */
public class FlowAppHelper {

    /**
     * The offer's dialog: an installed app opens through its deep link, a downloaded installer is
     * installed.
     */
    public static void showFlowDialog(Activity activity, FlowMsg msg, boolean installed, boolean downloaded, String apkName, AlertDialog.OnClickListener cancelListener) {
        DialogHelper.showUpdateDialog(activity, msg, installed, downloaded, apkName, cancelListener);
    }
}
