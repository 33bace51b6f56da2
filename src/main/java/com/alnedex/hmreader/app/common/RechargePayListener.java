/*
 * Receives the payment SDK's outcome for a recharge started from the page. On success it shows a
 * loading dialog, stores it on the bridge, and starts both an order sync for the bridge's order
 * number and a balance reload. OrderSyncCallback then closes the dialog, and ChargeResultCallback
 * logs the success statistic. Cancel and error only log: an event, plus a recharge statistic with
 * status "cancel" or the SDK's error code when the context is a BaseActivity.
 */
package com.alnedex.hmreader.app.common;

import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.listener.IPayListener;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.common.controller.WebViewActivity;
import com.alnedex.hmreader.app.mine.c.BalanceLoader;
import com.alnedex.hmreader.app.mine.c.SyncOrderTask;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.c.LoadingDialog;
import com.alnedex.hmreader.common.util.EventLogger;
import com.alnedex.hmreader.common.util.StatLogger;
import com.alnedex.hmreader.common.widget.ToastHelper;

class RechargePayListener implements IPayListener {

    final JSInterface jsInterface;

    RechargePayListener(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onSuccess(Charge charge) {
        // The dialog is kept on the bridge so OrderSyncCallback can dismiss it once the sync ends.
        jsInterface.loadingDialog = new LoadingDialog(jsInterface.context);
        // Keeps a stray touch outside the dialog from hiding it while the order is still being
        // confirmed.
        jsInterface.loadingDialog.setCanceledOnTouchOutside(false);
        jsInterface.loadingDialog.show();
        SyncOrderTask syncOrder = new SyncOrderTask(new OrderSyncCallback(RechargePayListener.this));
        // The order number comes from the bridge; the two other arguments are passed empty.
        syncOrder.requestSync(jsInterface.orderNo, "", "");
        // Started right after the sync request; the charge is handed over so the success statistic
        // can carry its channel code.
        BalanceLoader balanceLoader = new BalanceLoader(new ChargeResultCallback(RechargePayListener.this, charge));
        balanceLoader.loadBalance();
    }

    @Override
    public void onCancel(Charge charge) {
        // The channel name in this event is fixed as WECHATPAY.
        EventLogger.logEvent("PAGE_RECHARGE_CHANNEL", jsInterface.money + "", "WECHATPAY", "CANCEL", "NOACTIVITY");
        if (jsInterface.context instanceof BaseActivity) {
            // statistics code of the payment channel
            String type = "";
            // Uses the same mapping as ChargeResultCallback: "alipay" gives "2", "wxpay" gives
            // "3", and a null charge leaves the code empty.
            if (charge != null) {
                if ("alipay".endsWith(charge.getChannel())) {
                    type = "2";
                } else if ("wxpay".endsWith(charge.getChannel())) {
                    type = "3";
                }
            }
            BaseActivity baseActivity = (BaseActivity) jsInterface.context;
            if (jsInterface.context instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) jsInterface.context;
                StatLogger.logRecharge(baseActivity.getPagePath(), jsInterface.money, type, jsInterface.orderNo, "cancel", activity.getPageActivityInfo());
            } else {
                StatLogger.logRecharge(baseActivity.getPagePath(), jsInterface.money, type, jsInterface.orderNo, "cancel", null);
            }
        }
    }

    @Override
    public void onError(Charge charge, String errorCode, String message) {
        // The user sees a fixed failure message; the SDK's message text is not shown.
        ToastHelper.show(jsInterface.context, jsInterface.context.getString(R.string.recharge_fail_tips), 2);
        EventLogger.logEvent("PAGE_RECHARGE_CHANNEL", jsInterface.money + "", "WECHATPAY", "FAIL", "NOACTIVITY");
        if (jsInterface.context instanceof BaseActivity) {
            // statistics code of the payment channel
            String type = "";
            if (charge != null) {
                if ("alipay".endsWith(charge.getChannel())) {
                    type = "2";
                } else if ("wxpay".endsWith(charge.getChannel())) {
                    type = "3";
                }
            }
            BaseActivity baseActivity = (BaseActivity) jsInterface.context;
            if (jsInterface.context instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) jsInterface.context;
                // The SDK error code takes the place of the status, so failures are grouped by
                // code in the statistics.
                StatLogger.logRecharge(baseActivity.getPagePath(), jsInterface.money, type, jsInterface.orderNo, errorCode, activity.getPageActivityInfo());
            } else {
                StatLogger.logRecharge(baseActivity.getPagePath(), jsInterface.money, type, jsInterface.orderNo, errorCode, null);
            }
        }
    }
}
