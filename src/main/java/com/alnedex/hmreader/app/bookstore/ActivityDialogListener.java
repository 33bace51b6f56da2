/*
 * Receives the participation callbacks of the activity dialog and reports the outcome through the
 * bookstore fragment, which it reaches via the task's cover listener. Success shows a countdown
 * dialog built from the returned book token, and failure shows the exception message as a toast.
 * The start and end callbacks do nothing.
 */
package com.alnedex.hmreader.app.bookstore;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.alnedex.hmreader.app.mine.view.ParticipateCallback;
import com.alnedex.hmreader.common.util.DialogHelper;

class ActivityDialogListener implements ParticipateCallback {

    final ShowActivityDialogTask owner;

    ActivityDialogListener(ShowActivityDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public String getDeviceId() {
        // The device id is read from the hosting fragment's context, so this needs the fragment to
        // still be attached when the dialog asks for it.
        return IflyHelper.getDeviceId(owner.coverListener.owner.getContext());
    }

    @Override
    public void onParticipateStart() {

    }

    @Override
    public void onParticipateSuccess(ParticipateInfo info) {
        DialogHelper.showCountdownDialog(owner.coverListener.owner.getContext(), String.valueOf(info.getBookToken()), R.drawable.activityresult, null);
    }

    @Override
    public void onParticipateError(IflyException e) {
        owner.coverListener.owner.showToast(e.getMessage());
    }

    @Override
    public void onParticipateEnd() {

    }
}
