/*
 * Maps the request's lifecycle onto ParticipateCallback one to one. onStart becomes the start
 * call, a parsed ParticipateInfo becomes success, a failure's exception becomes the error call,
 * and onFinish becomes the end call. Each method only forwards, with no state of its own.
 */
package com.alnedex.hmreader.common.dialog;

import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.alnedex.hmreader.app.mine.view.ParticipateCallback;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Reports the request to join an activity to the dialog's ParticipateCallback.
 */
class ParticipateRequestCallback extends ActionCallback<ParticipateInfo> {

    final ParticipateCallback callback;

    ParticipateRequestCallback(ParticipateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        callback.onParticipateStart();
    }

    @Override
    public void onResponse(ParticipateInfo info) {
        callback.onParticipateSuccess(info);
    }

    @Override
    public void onFailure(IflyException exception) {
        callback.onParticipateError(exception);
    }

    @Override
    public void onFinish() {
        callback.onParticipateEnd();
    }
}
