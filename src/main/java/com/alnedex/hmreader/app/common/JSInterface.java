package com.alnedex.hmreader.app.common;

import android.content.Context;
import android.graphics.RectF;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alnedex.hmreader.common.base.BrowserFragment;

/**
 * The object a page's script calls, as window.JSInterface.
 */
public class JSInterface {

    final BrowserFragment fragment;
    final Context context;
    final WebView webView;

    public JSInterface(BrowserFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.webView = webView;
    }

    /** The page has an area that scrolls sideways, given in dp of its content. */
    @JavascriptInterface
    public void addHorizontalScrollRect(float left, float top, float right, float bottom) {
        fragment.horizontalScrollRects.add(new RectF(left, top, right, bottom));
    }
}
