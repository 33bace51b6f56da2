/*
 * Relays the four events of a balance request one for one to the loader's BalanceCallback. On a
 * response it first writes both balances into the shared account in AppConfigUtil, so a listener
 * that reads the account in onBalanceLoaded already sees the new values.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Hands a balance load's events to the loader's callback, after the signed-in account took the
 * balance.
 */
class BalanceResponseCallback extends ActionCallback<BalanceInfo> {

    final BalanceLoader loader;

    BalanceResponseCallback(BalanceLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onStart() {
        loader.callback.onBalanceStart();
    }

    @Override
    public void onResponse(BalanceInfo balanceInfo) {
        // With no account or a null answer the account is left as it was, yet onBalanceLoaded is
        // still called, then with whatever came, null included.
        if (AppConfigUtil.account != null && balanceInfo != null) {
            AppConfigUtil.account.setBalance(balanceInfo.getBalance());
            AppConfigUtil.account.setVt9Balance(balanceInfo.getVt9Balance());
        }
        loader.callback.onBalanceLoaded(balanceInfo);
    }

    @Override
    public void onFailure(IflyException exception) {
        loader.callback.onBalanceFailed(exception);
    }

    @Override
    public void onFinish() {
        loader.callback.onBalanceFinish();
    }
}
