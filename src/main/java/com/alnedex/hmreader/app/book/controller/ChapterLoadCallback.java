/*
 * Carries one chapter request's context and turns the orderer's progress events into reader UI
 * changes: the loading indicator, delivery of the chapter to the caller's callback, toasts, and
 * starting a purchase. Only a request for the current chapter shows the loading state, reports an
 * error message or starts buying; other requests just deliver content. ChapterPayCallback and
 * NetworkErrorRunnable hold this instance as their parent and read its fields.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterOrderer;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.widget.ChapterLoadedCallback;

class ChapterLoadCallback implements ChapterOrderer.OrderCallback {

    /**
     * True when the request is for the chapter on screen; it gates the loading indicator, the
     * error toast and the purchase.
     */
    final boolean isCurrentChapter;
    final int chapterIndex;
    final ChapterLoadedCallback callback;
    final Book book;
    /**
     * Request source tag, appended to "loadChapter" to name where a purchase was triggered.
     */
    final String comeFrom;

    final ChapterLoadListener provider;

    ChapterLoadCallback(ChapterLoadListener provider, boolean isCurrentChapter, ChapterLoadedCallback callback, int chapterIndex, Book book, String comeFrom) {
        this.provider = provider;
        this.isCurrentChapter = isCurrentChapter;
        this.callback = callback;
        this.chapterIndex = chapterIndex;
        this.book = book;
        this.comeFrom = comeFrom;
    }

    @Override
    public void onLoadStart() {
        if (this.isCurrentChapter) {
            this.provider.activity.bookView.setLoading(true);
        }
    }

    @Override
    public void onLoadSuccess(TextChapter textChapter) {
        // The indicator is cleared before the null check, so a missing chapter does not leave the
        // reader stuck in the loading state.
        this.provider.activity.bookView.setLoading(false);
        if (textChapter == null) {
            this.provider.activity.showToast(R.string.network_not_available);
            ExceptionHandler.logException("error.screen.blank", new Exception("逻辑错误, null == textChapter"));
            return;
        }
        this.callback.onChapterLoaded(textChapter, this.isCurrentChapter);
        // The ad view is shown only after the chapter has been handed to the callback, and only
        // for chapter ids the activity marks as ad pages.
        if (this.provider.activity.isAdPage(textChapter.getChapterId())) {
            this.provider.activity.showReadAdsView();
        }
    }

    @Override
    public void onLoadFailure(IflyException e) {
        this.provider.activity.bookView.setLoading(false);
        // When connected, a message is shown only for the current chapter and a non-null
        // exception; when offline, a network toast is posted after 1000 ms whichever chapter
        // failed.
        if (IflyHelper.isConnectNetwork(this.provider.activity)) {
            if (e != null && this.isCurrentChapter) {
                this.provider.activity.showErrorToast(this.provider.activity, e.getMessage());
            }
        } else {
            this.provider.activity.bookView.postDelayed(new NetworkErrorRunnable(this), 1000);
            Logging.d("d", " onChapterLoadedFailure " + System.currentTimeMillis());
        }
    }

    @Override
    public void onPayRequired(TextChapter textChapter) {
        // The chapter is still delivered to the callback before the purchase starts; the two
        // pay-required callbacks differ only in the pay listener passed, ChapterPayCallback here
        // and BookPayListener in the other.
        this.callback.onChapterLoaded(textChapter, this.isCurrentChapter);
        if (this.isCurrentChapter) {
            this.provider.activity.buyChapter(textChapter, this.chapterIndex, false, new ChapterPayCallback(this), "loadChapter" + this.comeFrom);
        }
    }

    @Override
    public void onPayRequiredAlt(TextChapter textChapter) {
        this.callback.onChapterLoaded(textChapter, this.isCurrentChapter);
        if (this.isCurrentChapter) {
            this.provider.activity.buyChapter(textChapter, this.chapterIndex, false, new BookPayListener(this), "loadChapter" + this.comeFrom);
        }
    }

    @Override
    public void onLoadEnd() {
        // Clears the indicator again at the end, whatever the outcome.
        this.provider.activity.bookView.setLoading(false);
    }
}
