/*
 * Forwards a book recommendation result or failure to the owner's listener when one is set; start
 * and finish are left to the base class, so no loading state is reported here.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BookRecommendReturn;

class BookRecommendCallback extends ActionCallback {

    final BookRecommendPresenter owner;

    BookRecommendCallback(BookRecommendPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {
        // Unchecked cast; null is passed on to onRecommend unchanged.
        BookRecommendReturn recommendReturn = (BookRecommendReturn) response;
        deliverRecommend(recommendReturn);
    }

    public void deliverRecommend(BookRecommendReturn recommendReturn) {
        if (owner.listener != null) {
            owner.listener.onRecommend(recommendReturn);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.listener != null) {
            owner.listener.onRecommendError(e);
        }
    }
}
