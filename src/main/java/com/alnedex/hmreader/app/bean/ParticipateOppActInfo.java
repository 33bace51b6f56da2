/*
 * Join reply; OppContent reads only giftType and giftAmount from it.
 */
package com.alnedex.hmreader.app.bean;

public class ParticipateOppActInfo {
    public String description;
    public String picUrl;

    public int giftType;

    public int giftAmount;

}
