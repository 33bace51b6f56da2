package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;

import java.util.List;

/**
 * The price of a batch size that the first answer did not cover: kept and shown as for a picked
 * size, and it joins the grid's prices.
 */
class ChapterChargeCallback extends ChargeInfoLoadCallback {

    final ChargeInfoBatchCallback parent;
    final List<ChaptersChargeInfo> chargeInfos;

    ChapterChargeCallback(ChargeInfoBatchCallback parent, int chapterCount, List<ChaptersChargeInfo> chargeInfos) {
        super(parent.fragment, chapterCount);
        this.parent = parent;
        this.chargeInfos = chargeInfos;
    }

    @Override
    public void onChargeInfoLoaded(List<ChaptersChargeInfo> loaded) {
        super.onChargeInfoLoaded(loaded);
        ChaptersChargeInfo chargeInfo = fragment.findChargeInfo(chapterCount, loaded);
        if (chargeInfo != null) {
            chargeInfos.add(chargeInfo);
            fragment.adapter.setChargeInfos(chargeInfos);
        }
    }
}
