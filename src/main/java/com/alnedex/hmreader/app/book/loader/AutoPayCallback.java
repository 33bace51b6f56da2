/*
 * Receives the outcome of an automatic chapter payment started by ChapterPurchaser.doPurchase, and
 * keeps the context it needs to follow up. Start and end are forwarded to the purchaser's
 * listener. An error also runs AutoPayErrorRunnable on the CommonExecutor and records a charge
 * statistic. A success either hands the purchased chapter straight to the listener for Vt9 books,
 * or asks the purchaser to load the ordered chapter.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.pay.PayListener;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.StatLogger;

class AutoPayCallback implements PayListener {

    final ChapterPurchaser purchaser;
    final Book book;
    final TextChapter chapter;
    final int index;
    /**
     * This is the price actually charged, which is the promotional price when one was given;
     * basePrice keeps the list price for the statistic.
     */
    final float payPrice;
    final Activity activity;
    final float basePrice;
    final ActivityInfo activityInfo;

    AutoPayCallback(ChapterPurchaser purchaser, Book book, TextChapter chapter, int index, float payPrice,
            Activity activity,
            float basePrice, ActivityInfo activityInfo) {
        this.purchaser = purchaser;
        this.book = book;
        this.chapter = chapter;
        this.index = index;
        this.payPrice = payPrice;
        this.activity = activity;
        this.basePrice = basePrice;
        this.activityInfo = activityInfo;
    }

    @Override
    public void onPayStart() {
        if (purchaser.listener != null) {
            purchaser.listener.onPayStart();
        }
    }

    @Override
    public void onPayEnd() {
        if (purchaser.listener != null) {
            purchaser.listener.onPayEnd();
        }
    }

    @Override
    public void onPayError(final IflyException e) {
        if (e != null) {
            Logging.d("devB", "auto pay error : " + e.getMessage());
        }
        // This runs before the listener is told, and it receives the exception even when that
        // exception is null.
        CommonExecutor.execute(new AutoPayErrorRunnable(this, e));

        if (purchaser.listener != null) {
            purchaser.listener.onPayError(e);
        }

        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            // A null exception is logged with the code "failed".
            String code = e != null ? e.getCode() : "failed";
            StatLogger.logCharge(baseActivity.getPagePath(), book,
                    1, payPrice, basePrice,
                    true, code, activityInfo);
        }
    }

    @Override
    public void onPaySuccess(OrderChapterInfo result) {
        // A null result ends here, and neither the listener nor the statistic is told.
        if (result != null) {
            if (book.isVt9Book()) {
                TextChapter textChapter = result.textChapter;
                if (purchaser.listener != null) {
                    purchaser.listener.onPaySuccess(textChapter, result);
                }
            } else {
                // Non-Vt9 books get the chapter content through requestOrder, which loads it by
                // chapter id with mode 0 and reports back through RequestOrderCallback.
                purchaser.requestOrder(activity, book, chapter.getChapterId(), index, result, 0);
            }

            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                StatLogger.logCharge(baseActivity.getPagePath(), book, 1, payPrice,
                        basePrice,
                        true, "success", activityInfo);
            }
        }
    }
}
