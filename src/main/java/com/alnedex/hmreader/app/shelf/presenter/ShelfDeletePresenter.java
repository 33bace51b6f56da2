/*
 * Sends one request that removes books from this device's shelf on the server, and passes the
 * result to a ShelfDeleteView. The caller's map supplies the book parameters. delete adds the
 * device id, copies each map entry in as text, and enqueues the request. The callback then reports
 * success or failure to the view.
 */
package com.alnedex.hmreader.app.shelf.presenter;

import com.alnedex.hmreader.app.shelf.view.ShelfDeleteView;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

import java.util.Map;

/**
 * Removes books from the device's shelf on the server; the parameters name them
 * (delBooks[0].bookId, ...).
 */
public class ShelfDeletePresenter {

    private final ShelfDeleteView view;

    public ShelfDeletePresenter(ShelfDeleteView view) {
        this.view = view;
    }

    public void delete(Map<String, Object> params) {
        Request request = Request.newInstance().url(UrlConfig.getShelfDeleteUrl()).addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp()));
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf sends a null value as the text null. An empty map sends a request
            // that carries only the device id.
            request.addParams(param.getKey(), String.valueOf(param.getValue()));
        }
        // No response type is set and the response object is ignored, so any answer that reaches
        // onResponse counts as a success.
        RequestManager.getInstance().enqueue(request.callback(new ActionCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                view.onDeleteSuccess();
            }

            @Override
            public void onFailure(IflyException exception) {
                view.onDeleteFailure();
            }
        }));
    }
}
