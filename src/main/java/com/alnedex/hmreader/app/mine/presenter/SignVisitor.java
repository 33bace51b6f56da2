package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

/**
 * Signs this device in to the server as a visitor, whose shelf the server keeps under the device
 * id; the callback gets the visitor's id.
 */
public class SignVisitor {

    private final ActionCallback<String> callback;

    public SignVisitor(ActionCallback<String> callback) {
        this.callback = callback;
    }

    public void visit() {
        RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getVisitUrl())
                .addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp())).type(String.class).callback(callback));
    }
}
