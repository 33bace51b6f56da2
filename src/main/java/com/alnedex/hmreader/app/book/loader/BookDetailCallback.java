/*
 * Passes the phases of a book detail request to the presenter's view. Start, success, failure and
 * end are each forwarded only when the view field is non-null, so a presenter without a view drops
 * them.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookDetailInfo;

class BookDetailCallback extends ActionCallback {

    final BookDetailPresenter presenter;

    BookDetailCallback(BookDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(Object response) {
        // Unchecked cast; the result, even when null, goes straight to onLoadBookInfoSuccess.
        BookDetailInfo bookDetailInfo = (BookDetailInfo) response;
        deliverBookDetail(bookDetailInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter.view != null) {
            presenter.view.onLoadBookInfoStart();
        }
    }

    public void deliverBookDetail(BookDetailInfo bookDetailInfo) {
        if (presenter.view != null) {
            presenter.view.onLoadBookInfoSuccess(bookDetailInfo);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (presenter.view != null) {
            presenter.view.onLoadBookInfoFailure(e);
        }
    }

    @Override
    public void onFinish() {
        // super runs before the view hears of the end, as in onStart.
        super.onFinish();
        if (presenter.view != null) {
            presenter.view.onLoadBookInfoEnd();
        }
    }
}
