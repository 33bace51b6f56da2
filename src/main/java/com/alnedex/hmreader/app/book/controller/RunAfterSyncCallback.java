package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.book.model.AnchorListModel;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * Runs the play once the anchors have come; without them the reader is told the anchor failed.
 */
class RunAfterSyncCallback implements AnchorListModel.AnchorsCallback {

    final BookReadActivity activity;
    final Runnable runnable;

    RunAfterSyncCallback(BookReadActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void onAnchorsLoaded(List<Anchor> anchors) {
        runnable.run();
    }

    @Override
    public void onAnchorsFailed(IflyException e) {
        activity.onAudioLoadFailed();
    }
}
