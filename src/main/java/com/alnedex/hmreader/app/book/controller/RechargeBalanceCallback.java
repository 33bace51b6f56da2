package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;

class RechargeBalanceCallback implements BalanceCallback {

    final PayActivityResultListener parent;

    RechargeBalanceCallback(PayActivityResultListener parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {
        parent.dialog.onPayClick();
    }

    @Override
    public void onBalanceError(IflyException e) {

    }

    @Override
    public void onFinish() {

    }
}
