/*
 * Forwards a tab-list request's start, result and failure to TabPresenter's listener; each call is
 * skipped when no listener is set.
 */
package com.alnedex.hmreader.app.common.b;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TabInfo;

import java.util.ArrayList;

class TabListCallback extends ActionCallback {

    final TabPresenter tabPresenter;

    TabListCallback(TabPresenter tabPresenter) {
        this.tabPresenter = tabPresenter;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast unchecked to ArrayList<TabInfo>, so a wrong element type fails only
        // where the list's items are read.
        handleTabs((ArrayList<TabInfo>) response);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (tabPresenter.listener != null) {
            tabPresenter.listener.onTabsStart();
        }
    }

    public void handleTabs(ArrayList<TabInfo> tabList) {
        if (tabPresenter.listener != null) {
            tabPresenter.listener.onTabsLoaded(tabList);
        }
    }

    @Override
    public void onFailure(IflyException exception) {
        if (tabPresenter.listener != null) {
            tabPresenter.listener.onTabsFailed();
        }
    }
}
