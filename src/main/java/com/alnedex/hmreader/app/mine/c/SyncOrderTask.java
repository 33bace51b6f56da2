package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.bean.SyncOrderInfo;
import com.alnedex.hmreader.app.mine.d.SyncOrderListener;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Asks the server to sync an order with the payment service, and tells the order's state.
 */
public class SyncOrderTask {

    final SyncOrderListener listener;

    public SyncOrderTask(SyncOrderListener listener) {
        this.listener = listener;
    }

    /** tradeNo and payType are the payment's own number and kind, where the caller knows them. */
    public void requestSync(String orderNo, String tradeNo, String payType) {
        RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getOrderSyncUrl())
                .addParams("orderNo", orderNo).addParams("tradeNo", tradeNo).addParams("payType", payType)
                .type(SyncOrderInfo.class)
                .callback(new SyncOrderCallback(this)));
    }
}
