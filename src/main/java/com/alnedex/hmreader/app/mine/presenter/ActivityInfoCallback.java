/*
 * Chooses which of the presenter's view methods to call: a new activity goes to showCover, a
 * missing or already shown one to onInfoDismissed, and a failed request to onActivityInfoError.
 */
package com.alnedex.hmreader.app.mine.presenter;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Offers the loaded activity to the view, unless there is none or it was shown before.
 */
class ActivityInfoCallback extends ActionCallback<ActivityInfo> {

    final ActivityInfoPresenter presenter;

    ActivityInfoCallback(ActivityInfoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(ActivityInfo info) {
        // The null check comes first, so wasShown is never asked about a null activity.
        if (info == null || ActivityInfoPresenter.wasShown(info)) {
            presenter.view.onInfoDismissed();
        } else {
            presenter.view.showCover(info);
        }
    }

    @Override
    public void onFailure(IflyException exception) {
        presenter.view.onActivityInfoError(exception);
    }
}
