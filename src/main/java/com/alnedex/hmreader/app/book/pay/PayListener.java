package com.alnedex.hmreader.app.book.pay;

import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * The steps of an order placed with the server (OrderPayTask): start, then success with the
 * order's answer or an error, then end.
 */
public interface PayListener {

    void onPayStart();

    void onPayEnd();

    void onPayError(IflyException e);

    void onPaySuccess(OrderChapterInfo result);
}
