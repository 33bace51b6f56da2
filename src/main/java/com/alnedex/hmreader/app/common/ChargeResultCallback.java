/*
 * Records a "success" recharge statistic when the balance reload that follows a successful payment
 * finishes. The statistic carries the page path, the amount, the order number and a channel code
 * taken from the charge. Only onBalanceFinish acts, and the loaded balance itself is not used.
 */
package com.alnedex.hmreader.app.common;

import com.iflytek.drip.entities.Charge;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.common.controller.WebViewActivity;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.StatLogger;

class ChargeResultCallback implements BalanceCallback {

    final RechargePayListener payListener;
    final Charge charge;

    ChargeResultCallback(RechargePayListener payListener, Charge charge) {
        this.payListener = payListener;
        this.charge = charge;
    }

    @Override
    public void onBalanceStart() {
    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {

    }

    @Override
    public void onBalanceFailed(IflyException exception) {

    }

    @Override
    public void onBalanceFinish() {
        // Statistics need the page path, so nothing is logged when the bridge's context is not a
        // BaseActivity.
        if (payListener.jsInterface.context instanceof BaseActivity) {
            // statistics code of the payment channel
            String type = "";
            // A null charge leaves the type empty; a channel of "alipay" yields "2" and "wxpay"
            // yields "3".
            if (charge != null) {
                if ("alipay".endsWith(charge.getChannel())) {
                    type = "2";
                } else if ("wxpay".endsWith(charge.getChannel())) {
                    type = "3";
                }
            }

            BaseActivity baseActivity = (BaseActivity) payListener.jsInterface.context;
            // Only a WebViewActivity carries the activity info the page was opened with, so any
            // other page logs null in its place.
            if (payListener.jsInterface.context instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) payListener.jsInterface.context;
                StatLogger.logRecharge(baseActivity.getPagePath(), payListener.jsInterface.money, type, payListener.jsInterface.orderNo, "success", activity.getPageActivityInfo());
            } else {
                StatLogger.logRecharge(baseActivity.getPagePath(), payListener.jsInterface.money, type, payListener.jsInterface.orderNo, "success", null);
            }
        }
    }
}
