package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * The batch download's balance: once loaded, the prices and the button are drawn again, then the
 * caller's callback (if any) hears it.
 */
class DownloadBalanceCallback implements BalanceCallback {

    final BatchDownloadFragment fragment;
    final BalanceCallback callback;

    DownloadBalanceCallback(BatchDownloadFragment fragment, BalanceCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onBalanceStart() {
    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {
        fragment.refreshViews(fragment.findSelectedChargeInfo());
        if (callback != null) {
            callback.onBalanceLoaded(balanceInfo);
        }
    }

    @Override
    public void onBalanceFailed(IflyException exception) {
    }

    @Override
    public void onBalanceFinish() {
    }
}
