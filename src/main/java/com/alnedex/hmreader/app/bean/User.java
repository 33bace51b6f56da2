package com.alnedex.hmreader.app.bean;

/**
 * The signed-in user's account.
 */
public class User {

    private String balance;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
