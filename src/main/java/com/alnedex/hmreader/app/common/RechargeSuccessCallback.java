/*
 * Logs a "success" recharge statistic when a balance load finishes. It differs from
 * ChargeResultCallback in taking the channel code from the bridge's rechargeChannel rather than
 * deriving it from a charge. The loaded or failed balance result is not used.
 */
package com.alnedex.hmreader.app.common;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.common.controller.WebViewActivity;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.StatLogger;

class RechargeSuccessCallback implements BalanceCallback {

    final JSInterface jsInterface;

    RechargeSuccessCallback(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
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
        // Without a BaseActivity there is no page path, so nothing is logged.
        if (jsInterface.context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) jsInterface.context;
            // Only a WebViewActivity can supply the page's activity info; any other page logs null
            // instead.
            if (baseActivity instanceof WebViewActivity) {
                WebViewActivity activity = (WebViewActivity) jsInterface.context;
                StatLogger.logRecharge(baseActivity.getPagePath(), jsInterface.money, jsInterface.rechargeChannel, jsInterface.orderNo, "success", activity.getPageActivityInfo());
            } else {
                StatLogger.logRecharge(baseActivity.getPagePath(), jsInterface.money, jsInterface.rechargeChannel, jsInterface.orderNo, "success", null);
            }
        }
    }
}
