package com.alnedex.hmreader.app.mine.view;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * A page that shows the activity the server offers at its position.
 */
public interface ActivityInfoView {

    void showCover(ActivityInfo info);

    void onActivityInfoError(IflyException e);

    /** There is no activity to show: none is offered, or it was shown before. */
    void onInfoDismissed();
}
