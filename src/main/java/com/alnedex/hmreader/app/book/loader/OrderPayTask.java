package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.pay.PayListener;
import com.alnedex.hmreader.app.book.pay.ScopePayRequest;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

/**
 * Places an order with the server: chapters of a book from a chapter on (the whole book when it
 * charges by book), paid from this device's balance. The server takes it only when the balance
 * covers its price; its answer holds the first ordered chapter with its text.
 */
public class OrderPayTask {

    final PayListener listener;
    final ScopePayRequest request;

    public OrderPayTask(PayListener listener, ScopePayRequest request) {
        this.listener = listener;
        this.request = request;
    }

    /** The chapter, as many chapters from it as the request names. */
    public void payChapter(Book book, TextChapter chapter) {
        order(book, String.valueOf(chapter.getChapterId()), request.getChargeNum());
    }

    /** count chapters from the chapter. */
    public void payBatch(Book book, String chapterId, int count) {
        order(book, chapterId, String.valueOf(count));
    }

    public void payByChapterId(Book book, String chapterId) {
        order(book, chapterId, request.getChargeNum());
    }

    private void order(Book book, String chapterId, String chargeNum) {
        Request order = Request.newInstance().url(UrlConfig.getChapterOrderUrl())
                .addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp())).addParams("bookId", book.getBookId())
                .addParams("chapterId", chapterId).addParams("chargeNum", chargeNum)
                .addParams("byPlay", String.valueOf(request.isPayByPlay()));
        if (request.getPayAmount() != null) {
            order.addParams("payAmount", request.getPayAmount());
        }
        RequestManager.getInstance().enqueue(order.type(OrderChapterInfo.class).callback(new ActionCallback<OrderChapterInfo>() {
            @Override
            public void onStart() {
                listener.onPayStart();
            }

            @Override
            public void onResponse(OrderChapterInfo result) {
                listener.onPaySuccess(result);
            }

            @Override
            public void onFailure(IflyException exception) {
                listener.onPayError(exception);
            }

            @Override
            public void onFinish() {
                listener.onPayEnd();
            }
        }));
    }
}
