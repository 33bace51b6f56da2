/*
 * Handles the login button on the post-recharge prompt: it logs a click with the recharge amount
 * on the recharge page, then opens login from the web view activity.
 */
package com.alnedex.hmreader.app.common.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.common.util.EventLogger;

class RechargeLoginClickListener implements AlertDialog.OnClickListener {

    final WebViewActivity activity;
    final String amount;

    RechargeLoginClickListener(WebViewActivity activity, String amount) {
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        EventLogger.logClick("PAGE_RECHARGE", amount);
        LoginHelper.start(activity);
    }
}
