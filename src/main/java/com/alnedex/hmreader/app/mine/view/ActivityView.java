package com.alnedex.hmreader.app.mine.view;

import com.alnedex.hmreader.app.bean.ActivityInfo;

/**
 * A page that shows the activity offered at its position as a banner.
 */
public interface ActivityView {

    void loadActivityBanner(ActivityInfo activityInfo);

    /** No activity to show: none is offered, it was shown before, or it failed to load. */
    void onNoActivity();
}
