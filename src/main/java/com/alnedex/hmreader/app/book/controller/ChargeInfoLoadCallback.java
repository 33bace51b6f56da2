package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * The price of the picked batch size, asked for when it was not known: kept, and shown while that
 * size is still the one picked.
 */
class ChargeInfoLoadCallback implements ChargeInfoLoader.ChargeInfoCallback {

    final BatchDownloadFragment fragment;
    final Integer chapterCount;

    ChargeInfoLoadCallback(BatchDownloadFragment fragment, Integer chapterCount) {
        this.fragment = fragment;
        this.chapterCount = chapterCount;
    }

    @Override
    public void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos) {
        ChaptersChargeInfo chargeInfo = fragment.findChargeInfo(chapterCount, chargeInfos);
        if (chargeInfo != null) {
            fragment.chargeInfos.add(chargeInfo);
            if (chapterCount.equals(fragment.adapter.getSelectedCount())) {
                fragment.refreshViews(chargeInfo);
            }
        }
    }

    @Override
    public void onError(IflyException e) {
    }
}
