package com.alnedex.hmreader.app.bean;

/**
 * An order's state after the server synced it with the payment service: orderStatus "02" is paid.
 */
public class SyncOrderInfo {

    private String orderStatus;

    public String getOrderStatus() {
        return orderStatus;
    }
}
