package com.alnedex.hmreader.app.mine.d;

import com.alnedex.hmreader.app.bean.SyncOrderInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * Events of an order sync (SyncOrderTask), on the UI thread: start, then success or failure, then
 * finish.
 */
public interface SyncOrderListener {

    void onSyncStart();

    void onSyncSuccess(SyncOrderInfo syncOrderInfo);

    void onSyncFailed(IflyException exception);

    void onSyncFinish();
}
