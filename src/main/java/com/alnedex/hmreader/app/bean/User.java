/*
 * Holds the account's id, a public field set directly, and two balances kept as text, balance and
 * vt9Balance, each read and written through its accessors.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The signed-in user's account.
 */
public class User {

    public String userId;
    private String balance;
    private String vt9Balance;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVt9Balance() {
        return vt9Balance;
    }

    public void setVt9Balance(String vt9Balance) {
        this.vt9Balance = vt9Balance;
    }
}
