package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;
import com.alnedex.hmreader.common.base.ActivityResultListener;
import com.iflytek.lab.exception.IflyException;

/**
 * After a recharge from the batch download: a paid one reloads the balance and pays again; any
 * other result leaves the screen as it is.
 */
class RechargeCallback implements ActivityResultListener, BalanceCallback {

    final BatchDownloadFragment fragment;
    final ChaptersChargeInfo chargeInfo;

    RechargeCallback(BatchDownloadFragment fragment, ChaptersChargeInfo chargeInfo) {
        this.fragment = fragment;
        this.chargeInfo = chargeInfo;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            fragment.loadBalance(this);
        }
    }

    @Override
    public void onBalanceStart() {
    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {
        fragment.payOrRecharge(chargeInfo);
    }

    @Override
    public void onBalanceFailed(IflyException exception) {
    }

    @Override
    public void onBalanceFinish() {
    }
}
