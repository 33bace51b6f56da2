/*
 * Handles the buy dialog's result. On RESULT_OK, the order read from the returned Intent either
 * goes straight to the purchaser's listener with its chapter for Vt9 books, or triggers
 * requestOrder to load the bought chapter. Any other code is only logged.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BuyDialog;
import com.alnedex.hmreader.common.base.ActivityResultListener;

class BuyResultCallback implements ActivityResultListener {

    final BuyChapterRunnable action;

    BuyResultCallback(BuyChapterRunnable action) {
        this.action = action;
    }

    @Override
    public void onActivityResult(int code, Intent data) {
        Logging.d("devA", "购买结果: " + code);
        if (code == Activity.RESULT_OK) {
            Logging.d("devA", "购买成功");
            OrderChapterInfo result = BuyDialog.getOrderResult(data);
            if (action.book.isVt9Book()) {
                TextChapter textChapter = result.textChapter;
                if (action.purchaser.listener != null) {
                    action.purchaser.listener.onPaySuccess(textChapter, result);
                }
            } else {
                Logging.d("devA", "购买成功了,正在查询章节信息...");
                // Mode 0 and the runnable's chapter id and index match what AutoPayCallback
                // passes, so manual and automatic purchases end in the same chapter load.
                action.purchaser.requestOrder(action.activity, action.book, action.chapter.getChapterId(),
                        action.index, result, 0);
            }
        } else {
            Logging.d("devA", "购买失败");
        }
    }
}
