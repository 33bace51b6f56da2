package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.mine.view.ActivityInfoView;
import com.alnedex.hmreader.app.mine.view.ActivityView;
import com.iflytek.lab.exception.IflyException;

/**
 * Loads the activity offered at a position for a page that shows it as a banner, through
 * ActivityInfoPresenter, which offers each activity once.
 */
public class ActivityPresenter implements ActivityInfoView {

    private final ActivityView view;
    private final ActivityInfoPresenter presenter = new ActivityInfoPresenter(this);

    public ActivityPresenter(ActivityView view) {
        this.view = view;
    }

    public void loadActivity(int positionType) {
        presenter.loadActivityInfo(positionType);
    }

    public void markShown(ActivityInfo info) {
        presenter.markActivityShown(info);
    }

    @Override
    public void showCover(ActivityInfo info) {
        view.loadActivityBanner(info);
    }

    @Override
    public void onActivityInfoError(IflyException e) {
        view.onNoActivity();
    }

    @Override
    public void onInfoDismissed() {
        view.onNoActivity();
    }
}
