package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.book.view.IBookView;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Loads a book's detail from the server for a view; BookDetailCallback hands it the events.
 */
public class BookDetailPresenter {

    final IBookView view;

    public BookDetailPresenter(IBookView view) {
        this.view = view;
    }

    public void loadBookDetail(String bookId) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getBookDetailUrl())
                .addParams("bookId", bookId).type(BookDetailInfo.class).callback(new BookDetailCallback(this)));
    }
}
