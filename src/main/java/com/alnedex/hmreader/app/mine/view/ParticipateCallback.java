package com.alnedex.hmreader.app.mine.view;

import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * Joining an activity: who joins, and how it went.
 */
public interface ParticipateCallback {

    String getDeviceId();

    void onParticipateStart();

    void onParticipateSuccess(ParticipateInfo info);

    void onParticipateError(IflyException e);

    void onParticipateEnd();
}
