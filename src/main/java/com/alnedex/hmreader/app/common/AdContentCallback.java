/*
 * Passes a string response to the page in the JavaScript bridge's WebView by calling the page's
 * adContentCallback function; failures are ignored.
 */
package com.alnedex.hmreader.app.common;

import android.util.Log;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.IflyHelper;

class AdContentCallback extends ActionCallback {

    final JSInterface jsInterface;

    AdContentCallback(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to String, so a response of any other type throws
        // ClassCastException here.
        loadAdContent((String) response);
    }

    public void loadAdContent(String content) {
        // URL-encoding the content keeps quotes inside it from ending the single-quoted JavaScript
        // argument.
        String script = "javascript:adContentCallback('" + IflyHelper.urlEncode(content) + "')";
        Log.d("TAG", script);
        jsInterface.webView.loadUrl(script);
    }

    @Override
    public void onFailure(IflyException exception) {
    }
}
