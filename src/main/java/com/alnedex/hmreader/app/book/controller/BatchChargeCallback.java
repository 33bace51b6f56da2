/*
 * Receives the charge-info list for a book sold as a whole and copies it into the fragment's
 * shared chargeInfos, replacing earlier entries. For per-book charging the first entry drives the
 * price and button refresh. Errors and empty results leave the fragment unchanged.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;

import java.util.List;

class BatchChargeCallback implements ChargeInfoLoader.ChargeInfoCallback {

    final BatchDownloadFragment fragment;

    BatchChargeCallback(BatchDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos) {
        if (!ListUtils.isEmpty(chargeInfos)) {
            fragment.chargeInfos.clear();
            fragment.chargeInfos.addAll(chargeInfos);
            if (fragment.book.isChargeByBook()) {
                ChaptersChargeInfo chargeInfo = chargeInfos.get(0);
                fragment.refreshViews(chargeInfo);
            }
        }
    }

    @Override
    public void onError(IflyException e) {
        // do nothing
    }

}
