/*
 * Receives tab-list load progress from TabListCallback; a failure carries no error details.
 */
package com.alnedex.hmreader.app.common.c;

import com.alnedex.hmreader.app.bean.TabInfo;

import java.util.ArrayList;

public interface TabListListener {

    void onTabsLoaded(ArrayList<TabInfo> tabInfos);

    void onTabsFailed();

    void onTabsStart();
}
