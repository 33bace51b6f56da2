package com.alnedex.hmreader.app.bean;

/**
 * The server's price for a run of chapters from a start chapter: downChapters chapters, of which
 * chargeChapters are still to be paid, for totalPrice (totalPromotionPrice after the batch
 * discount; blank: none).
 */
public class ChaptersChargeInfo {

    public String chargeMode;
    public String totalPrice;
    public String totalPromotionPrice;
    public int chargeChapters;
    public int downChapters;
}
