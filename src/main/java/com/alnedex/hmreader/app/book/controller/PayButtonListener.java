package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;

/**
 * The batch download's button: chapters to pay are paid (or recharged for) first, the others are
 * downloaded at once.
 */
class PayButtonListener implements View.OnClickListener {

    final BatchDownloadFragment fragment;
    final ChaptersChargeInfo chargeInfo;

    PayButtonListener(BatchDownloadFragment fragment, ChaptersChargeInfo chargeInfo) {
        this.fragment = fragment;
        this.chargeInfo = chargeInfo;
    }

    @Override
    public void onClick(View v) {
        if (chargeInfo != null && chargeInfo.chargeChapters != 0) {
            fragment.payOrRecharge(chargeInfo);
        } else {
            fragment.checkNetworkAndDownload(fragment.startChapter, fragment.getDownloadCount());
        }
    }
}
