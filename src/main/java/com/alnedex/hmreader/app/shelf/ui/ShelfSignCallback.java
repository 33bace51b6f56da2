package com.alnedex.hmreader.app.shelf.ui;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Once the device has signed in, syncs the shelf; the shelf reloads if books came.
 */
class ShelfSignCallback extends ActionCallback<String> {

    final ShelfFragment fragment;

    ShelfSignCallback(ShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String visitorId) {
        fragment.syncPresenter.sync(fragment.dataChangeListener);
    }

    @Override
    public void onFailure(IflyException exception) {
    }
}
