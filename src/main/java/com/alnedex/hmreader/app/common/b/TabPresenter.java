/*
 * Queues a request for the main screen's tab list, parsed as an ArrayList of TabInfo. The result
 * goes to a TabListCallback that is given this presenter.
 */
package com.alnedex.hmreader.app.common.b;

import com.alnedex.hmreader.app.bean.TabInfo;
import com.alnedex.hmreader.app.common.c.TabListListener;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

import java.util.ArrayList;

/**
 * Loads the main screen's tab list for its listener.
 */
public class TabPresenter {

    final TabListListener listener;

    public TabPresenter(TabListListener listener) {
        this.listener = listener;
    }

    public void loadTabs() {
        // Each call sends a new request, so a failed load is retried by calling this again.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getTabListUrl())
                .type(new TypeToken<ArrayList<TabInfo>>() {}.getType()).callback(new TabListCallback(this)));
    }
}
