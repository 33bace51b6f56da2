package com.alnedex.hmreader.app.book.pay;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * An order for a chapter (chargeNum "1"), or for the whole book when it charges by book.
 */
public class ChapterPayRequest extends ScopePayRequest {

    final boolean payByPlay;

    public ChapterPayRequest(Book book, TextChapter chapter, String chargeNum, String payAmount, boolean payByPlay) {
        super(book, chargeNum, payAmount);
        this.payByPlay = payByPlay;
    }

    @Override
    public boolean isPayByPlay() {
        return payByPlay;
    }
}
