package com.alnedex.hmreader.app.bean;

/**
 * The user's balance as the server tells it.
 */
public class BalanceInfo {

    private String balance;
    private String vt9Balance;

    public String getBalance() {
        return balance;
    }

    /** The balance of the VT9 charge system. */
    public String getVt9Balance() {
        return vt9Balance;
    }
}
