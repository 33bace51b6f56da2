/*
 * Handles the order-status sync that runs after the payment SDK reports success. It closes the
 * loading dialog. For a paid order it logs an event and finishes the hosting activity with result
 * code 20, which the opener's onRechargeResult treats as a finished recharge when the opener is an
 * HMWebViewActivity_.
 */
package com.alnedex.hmreader.app.common;

import android.app.Activity;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.SyncOrderInfo;
import com.alnedex.hmreader.app.mine.d.SyncOrderListener;
import com.alnedex.hmreader.common.util.EventLogger;

class OrderSyncCallback implements SyncOrderListener {

    final RechargePayListener payListener;

    OrderSyncCallback(RechargePayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void onSyncStart() {
    }

    @Override
    public void onSyncSuccess(SyncOrderInfo syncOrderInfo) {
        // The dialog is closed before the status check, so it is gone before the activity
        // finishes.
        payListener.jsInterface.loadingDialog.dismiss();
        // "02" marks a paid order
        if (syncOrderInfo.getOrderStatus().equals("02")) {
            EventLogger.logEvent("PAGE_RECHARGE_CHANNEL", payListener.jsInterface.money + "", "WECHATPAY", "SUCCESS", "NOACTIVITY");
            // setResult has to come before finish for the opener to receive code 20.
            if (payListener.jsInterface.context instanceof Activity) {
                ((Activity) payListener.jsInterface.context).setResult(20);
                ((Activity) payListener.jsInterface.context).finish();
            }
        }
    }

    @Override
    public void onSyncFailed(IflyException exception) {
    }

    @Override
    public void onSyncFinish() {
        if (payListener.jsInterface.loadingDialog != null) {
            payListener.jsInterface.loadingDialog.dismiss();
        }
    }
}
