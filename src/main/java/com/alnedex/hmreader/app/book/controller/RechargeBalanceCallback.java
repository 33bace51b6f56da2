/*
 * After a successful recharge, retries onPayClick once the balance has loaded. The wrapping load
 * callback redraws first, so the retry compares the fresh balance with finalPrice. The other
 * events do nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;

class RechargeBalanceCallback implements BalanceCallback {

    final PayActivityResultListener parent;

    RechargeBalanceCallback(PayActivityResultListener parent) {
        this.parent = parent;
    }

    @Override
    public void onBalanceStart() {

    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {
        parent.dialog.onPayClick();
    }

    @Override
    public void onBalanceFailed(IflyException e) {

    }

    @Override
    public void onBalanceFinish() {

    }
}
