/*
 * Handles taps on the batch-size grid: a tap on an enabled cell other than the current selection
 * moves the selection and reprices it through updateChargeInfo; disabled cells and repeated taps
 * are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.AdapterView;

class ChapterClickListener implements AdapterView.OnItemClickListener {

    final BatchDownloadFragment fragment;

    ChapterClickListener(BatchDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!fragment.adapter.isItemDisabled(position) && fragment.adapter.getSelectedPosition() != position) {
            fragment.adapter.setSelectedPosition(position);
            fragment.updateChargeInfo();
        }
    }

}
