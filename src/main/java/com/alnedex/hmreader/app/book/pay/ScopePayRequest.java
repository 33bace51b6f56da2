package com.alnedex.hmreader.app.book.pay;

import com.alnedex.hmreader.app.bean.Book;

/**
 * What an order asks the server for: chargeNum chapters of the book, for payAmount (the price the
 * buyer was shown; null lets the server's price stand).
 */
public class ScopePayRequest {

    final String chargeNum;
    final String payAmount;

    public ScopePayRequest(Book book, String chargeNum, String payAmount) {
        this.chargeNum = chargeNum;
        this.payAmount = payAmount;
    }

    public String getChargeNum() {
        return chargeNum;
    }

    public String getPayAmount() {
        return payAmount;
    }

    /** Whether the order was started from listening (the stats tell such orders apart). */
    public boolean isPayByPlay() {
        return false;
    }
}
