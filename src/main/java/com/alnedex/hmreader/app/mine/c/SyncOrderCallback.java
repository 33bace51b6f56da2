/*
 * Forwards each of the four events of an order-sync request unchanged to the listener of the
 * SyncOrderTask that created it, with no filtering, so a null response reaches onSyncSuccess as
 * null and a failure's exception is passed as given.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.bean.SyncOrderInfo;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Hands an order sync's events to the task's listener.
 */
class SyncOrderCallback extends ActionCallback<SyncOrderInfo> {

    final SyncOrderTask task;

    SyncOrderCallback(SyncOrderTask task) {
        this.task = task;
    }

    @Override
    public void onStart() {
        task.listener.onSyncStart();
    }

    @Override
    public void onResponse(SyncOrderInfo syncOrderInfo) {
        task.listener.onSyncSuccess(syncOrderInfo);
    }

    @Override
    public void onFailure(IflyException exception) {
        task.listener.onSyncFailed(exception);
    }

    @Override
    public void onFinish() {
        task.listener.onSyncFinish();
    }
}
