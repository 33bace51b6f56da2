/*
 * Sends one book id with this device's id to the server's shelf-sync address and expects the shelf
 * back as a list of books. Only a response reaches the listener, reduced to a flag saying whether
 * the returned shelf has entries; on failure the listener hears nothing at all.
 */
package com.alnedex.hmreader.app.mine.loader;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.mine.view.DataChangeListener;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

/**
 * Puts a bought book on this device's shelf on the server; the listener (may be null) hears that
 * the server's shelf answered.
 */
public class BookSyncTask {

    private final DataChangeListener listener;

    public BookSyncTask(DataChangeListener listener) {
        this.listener = listener;
    }

    public void sync(String bookId) {
        // The anonymous TypeToken subclass keeps the generic List<Book> type, which a plain class
        // literal cannot express, so the answer is decoded into a list of books.
        RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getShelfSyncUrl())
                .addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp())).addParams("bookIds", bookId)
                .type(new TypeToken<List<Book>>() {
                }.getType()).callback(new ActionCallback<List<Book>>() {
                    @Override
                    public void onResponse(List<Book> books) {
                        if (listener != null) {
                            // True only for a non-empty list; a null or empty shelf gives false.
                            listener.onDataChanged(books != null && !books.isEmpty());
                        }
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                    }
                }));
    }
}
