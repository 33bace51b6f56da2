/*
 * When the user confirms the mobile-data warning, starts the batch download with the start chapter
 * and count captured when the warning was built.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.iflytek.lab.dialog.AlertDialog;

/**
 * The mobile-data warning's "download anyway".
 */
class DownloadConfirmListener implements AlertDialog.OnClickListener {

    final BatchDownloadFragment fragment;
    final TextChapter startChapter;
    final int chapterCount;

    DownloadConfirmListener(BatchDownloadFragment fragment, TextChapter startChapter, int chapterCount) {
        this.fragment = fragment;
        this.startChapter = startChapter;
        this.chapterCount = chapterCount;
    }

    @Override
    public void onClick(View view) {
        // The values are those fixed when this listener was created, not the fragment's current
        // selection.
        fragment.startDownload(startChapter, chapterCount);
    }
}
