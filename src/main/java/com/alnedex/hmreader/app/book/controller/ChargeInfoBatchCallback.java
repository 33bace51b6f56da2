/*
 * Receives the charge-info list for per-chapter batch sizes, caches it in the fragment, and builds
 * one charge info per grid size for the adapter. Sizes missing from the response are requested one
 * at a time through ChapterChargeCallback, which shares the chaptersChargeInfos list built here.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;

import java.util.ArrayList;
import java.util.List;

class ChargeInfoBatchCallback implements ChargeInfoLoader.ChargeInfoCallback {

    final BatchDownloadFragment fragment;
    final List chapterCounts;

    ChargeInfoBatchCallback(BatchDownloadFragment fragment, List chapterCounts) {
        this.fragment = fragment;
        this.chapterCounts = chapterCounts;
    }

    @Override
    public void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos) {
        // Collects the entries in the order of chapterCounts for the adapter.
        List<ChaptersChargeInfo> chaptersChargeInfos = new ArrayList();
        if (!ListUtils.isEmpty(chargeInfos)) {
            fragment.chargeInfos.clear();
            fragment.chargeInfos.addAll(chargeInfos);
            if (fragment.book.isChargeByBook()) {
                ChaptersChargeInfo chargeInfo = chargeInfos.get(0);
                fragment.refreshViews(chargeInfo);
            }
        }
        if (!ListUtils.isEmpty(chapterCounts)) {
            for (int i = 0; i < chapterCounts.size(); i++) {
                int chapterCount = (Integer) chapterCounts.get(i);
                // Matches against this response rather than the fragment cache. Example: sizes [0,
                // 20, 50] with a response that covers only 50 give a placeholder for 0, a separate
                // request for 20, and the 50 entry.
                ChaptersChargeInfo cachedChargeInfo = fragment.findChargeInfo(chapterCount, chargeInfos);
                if (cachedChargeInfo != null) {
                    chaptersChargeInfos.add(cachedChargeInfo);
                } else {
                    fragment.requestChargeInfo(new ChapterChargeCallback(this, chapterCount, chaptersChargeInfos), chapterCount);
                }
            }
        }
        if (!ListUtils.isEmpty(chaptersChargeInfos)) {
            // The adapter gets only the entries found here; when none matched, nothing is set at
            // this point.
            fragment.adapter.setChargeInfos(chaptersChargeInfos);
        }
    }

    @Override
    public void onError(IflyException e) {
        // do nothing
    }

}
