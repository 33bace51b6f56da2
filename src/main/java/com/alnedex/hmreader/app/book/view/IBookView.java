package com.alnedex.hmreader.app.book.view;

import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * A view of a book's detail as it loads: start, then success or failure, then end.
 */
public interface IBookView {

    void onLoadBookInfoStart();

    void onLoadBookInfoSuccess(BookDetailInfo bookDetailInfo);

    void onLoadBookInfoFailure(IflyException exception);

    void onLoadBookInfoEnd();
}
