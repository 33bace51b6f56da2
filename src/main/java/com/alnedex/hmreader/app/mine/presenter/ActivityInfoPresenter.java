/*
 * Requests the activity for a position with GET, and ActivityInfoCallback asks wasShown before
 * offering it to the view. Only markActivityShown, which the page calls itself, stores the show
 * time under a key built from the activity's code; that stored mark is what makes later loads
 * dismiss the same activity.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.mine.view.ActivityInfoView;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * Loads the activity the server offers at a position (1 shelf, 2 bookstore) and remembers the
 * activities shown, so that each is offered once.
 */
public class ActivityInfoPresenter {

    final ActivityInfoView view;

    public ActivityInfoPresenter(ActivityInfoView view) {
        this.view = view;
    }

    public void loadActivityInfo(int positionType) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getActivityInfoUrl())
                .addParams("positionType", positionType).type(ActivityInfo.class).callback(new ActivityInfoCallback(this)));
    }

    public void markActivityShown(ActivityInfo info) {
        info.setIsShow(true);
        info.setLastShowTime(System.currentTimeMillis());
        // The current time is above zero, so after this call wasShown returns true for every
        // activity with this code.
        PreferenceUtils.getInstance().putLong(shownKey(info), info.getLastShowTime());
    }

    static boolean wasShown(ActivityInfo info) {
        // Activities sharing a code share one key, so showing one hides any later activity with
        // that code, whatever its other fields.
        return PreferenceUtils.getInstance().getLong(shownKey(info)) > 0;
    }

    private static String shownKey(ActivityInfo info) {
        return "activity_shown_" + info.getCode();
    }
}
