package com.alnedex.hmreader.common.base;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnedex.hmreader.app.common.JSInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web page of the app, pulled down to reload. Its script reaches the app through the JSInterface
 * object, which is also how the page tells its horizontally scrolling areas.
 */
public class BrowserFragment extends BaseFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";
    private static final String ARG_ID = "id";

    /** The page's horizontally scrolling areas, in dp of the page's content. */
    public final List<RectF> horizontalScrollRects = new CopyOnWriteArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private View.OnTouchListener touchListener;
    private boolean loadUrlImmediately = true;
    private boolean eventInterceptByViewPager;

    public static BrowserFragment newInstance(String title, String url, String id) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSInterface(this, webView), "JSInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        webView.setOnTouchListener(touchListener);
        swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        swipeRefreshLayout.addView(webView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        if (loadUrlImmediately) {
            startLoadUrl();
        }
        return swipeRefreshLayout;
    }

    /** Loads the page once: at once when its view exists, else as soon as it does. */
    public void startLoadUrl() {
        loadUrlImmediately = true;
        if (webView != null && webView.getUrl() == null) {
            webView.loadUrl(getArguments().getString(ARG_URL));
        }
    }

    public void setLoadUrlImmediately(boolean loadUrlImmediately) {
        this.loadUrlImmediately = loadUrlImmediately;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public boolean isEventInterceptByViewPager() {
        return eventInterceptByViewPager;
    }

    public void setEventInterceptByViewPager(boolean eventInterceptByViewPager) {
        this.eventInterceptByViewPager = eventInterceptByViewPager;
    }

    /** Whether the point (x, y), in dp of the page's content, is in a horizontally scrolling area. */
    public boolean isPositionInHorizontalScrollRect(float x, int y) {
        for (RectF rect : horizontalScrollRects) {
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** The page's title. */
    @Override
    public String getStatisticsSubPageName() {
        return getArguments().getString(ARG_TITLE);
    }
}
