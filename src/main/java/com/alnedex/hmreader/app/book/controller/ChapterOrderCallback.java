/*
 * Handles the result of a purchase started by payChapters. On success it passes any preloaded
 * chapter to the fragment's callback, fixes the button in a downloading state, reloads the
 * balance, starts the download for the bought range and logs the charge. On failure it restores
 * the button for the same charge info, shows a toast and logs the failure reason.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.StatLogger;
import com.alnedex.hmreader.common.widget.ToastHelper;

class ChapterOrderCallback implements ChapterLoader.ChapterPayListener {

    final BatchDownloadFragment fragment;
    final ChaptersChargeInfo chargeInfo;

    ChapterOrderCallback(BatchDownloadFragment fragment, ChaptersChargeInfo chargeInfo) {
        this.fragment = fragment;
        this.chargeInfo = chargeInfo;

    }

    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onSuccess(TextChapter preloadedChapter, OrderChapterInfo orderChapterInfo) {
        if (preloadedChapter != null) {
            if (fragment.callback != null) {
                fragment.callback.onChapterReady(preloadedChapter);
            }
        }
        // Cleared before the label is set, so any later updateDownloadButton call returns early
        // and keeps the downloading text.
        fragment.updatesEnabled = false;
        fragment.downloadButton.setText(fragment.getString(R.string.chapters_downloading, 0f));
        fragment.downloadButton.setBackgroundResource(R.drawable.download_text_solid_round_selector);
        fragment.loadBalance(null);
        if (fragment.book.isChargeByChapter()) {
            // The download covers the purchased batch size starting at the fragment's start
            // chapter.
            fragment.startDownload(fragment.startChapter, chargeInfo.downChapters);
        } else if (fragment.book.isChargeByBook()) {
            // The chapterId of 0 does not last, because startDownload rewrites it to 1 and the
            // count to latestChapterCount for per-book books.
            TextChapter textChapter = new TextChapter();
            textChapter.chapterId = 0;
            fragment.startDownload(textChapter, fragment.book.latestChapterCount);
        }
        if (fragment.getActivity() != null) {
            // Logs the charged chapter count and the fragment's current payPrice and totalPrice,
            // with "success" as the result; the host activity is cast to BaseActivity for its page
            // path.
            StatLogger.logCharge(((BaseActivity) fragment.getActivity()).getPagePath(), fragment.book, chargeInfo.chargeChapters, fragment.payPrice, fragment.totalPrice, false, "success", fragment.activityInfo);
        }

    }

    @Override
    public void onFailure(IflyException e) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // Redraws the button for the same charge info, replacing the paying state set by
            // payChapters.
            fragment.updateDownloadButton(chargeInfo);
            ToastHelper.show(activity, activity.getString(R.string.download_fail));
        }
        Logging.d("dl_order", "购买失败: " + e);
        if (fragment.getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
            String reason = "failed";
            if (e != null) {
                // The reason is the exception's code, or "failed" when no exception is passed.
                reason = e.getCode();
            }
            StatLogger.logCharge(baseActivity.getPagePath(), fragment.book, chargeInfo.chargeChapters, fragment.payPrice, fragment.totalPrice, false, reason, fragment.activityInfo);
        }
    }

    @Override
    public void onFinish() {
        // do nothing
    }
}
