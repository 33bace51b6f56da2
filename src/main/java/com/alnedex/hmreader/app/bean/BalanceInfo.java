package com.alnedex.hmreader.app.bean;

/**
 * The user's balance as the server tells it.
 */
public class BalanceInfo {

    private String balance;

    public String getBalance() {
        return balance;
    }
}
