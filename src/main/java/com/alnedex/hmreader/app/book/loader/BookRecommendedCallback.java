/*
 * Drives a loading indicator and the content display for recommended books on the owner's view.
 * Loading is shown at start and hidden at finish, a result is shown only when it is non-null, and
 * failures go to showError. Start and finish here do not call super.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;

class BookRecommendedCallback extends ActionCallback {

    final BookRecommendedPresenter owner;

    BookRecommendedCallback(BookRecommendedPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {
        TextBooksRecommendedInfo info = (TextBooksRecommendedInfo) response;
        deliverInfo(info);
    }

    @Override
    public void onStart() {
        if (owner.view != null) {
            owner.view.showLoading();
        }
    }

    @Override
    public void onRawResponse(String raw) {

    }

    public void deliverInfo(TextBooksRecommendedInfo info) {
        // A null result shows nothing and raises no error, so the view only sees the loading
        // indicator appear and disappear.
        if (owner.view != null && info != null) {
            owner.view.showRecommended(info);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.view != null) {
            owner.view.showError(e);
        }
    }

    @Override
    public void onFinish() {
        if (owner.view != null) {
            owner.view.hideLoading();
        }
    }
}
