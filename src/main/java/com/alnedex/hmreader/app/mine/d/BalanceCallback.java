package com.alnedex.hmreader.app.mine.d;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * Events of a balance load (BalanceLoader), on the UI thread: start, then loaded or failed, then
 * finish.
 */
public interface BalanceCallback {

    void onBalanceStart();

    void onBalanceLoaded(BalanceInfo balanceInfo);

    void onBalanceFailed(IflyException exception);

    void onBalanceFinish();
}
