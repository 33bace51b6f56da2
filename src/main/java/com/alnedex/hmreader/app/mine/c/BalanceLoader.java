/*
 * Sends one request per loadBalance call for this device's balance, keyed by the device id.
 * BalanceResponseCallback holds this loader, copies a non-null answer into the shared account when
 * one exists, and then passes every event to callback.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

/**
 * Loads this device's balance from the server; the signed-in account keeps it.
 */
public class BalanceLoader {

    /**
     * Read through the loader by BalanceResponseCallback, so each request this loader enqueues
     * reports to this callback.
     */
    final BalanceCallback callback;

    public BalanceLoader(BalanceCallback callback) {
        this.callback = callback;
    }

    public void loadBalance() {
        RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getBalanceUrl())
                .addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp())).type(BalanceInfo.class)
                .callback(new BalanceResponseCallback(this)));
    }
}
