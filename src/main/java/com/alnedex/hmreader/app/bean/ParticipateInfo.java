package com.alnedex.hmreader.app.bean;

/**
 * What joining an activity gave: the book tokens credited.
 */
public class ParticipateInfo {

    private int bookToken;

    public int getBookToken() {
        return bookToken;
    }
}
