package com.alnedex.hmreader.app.mine.view;

import com.alnedex.hmreader.app.bean.ParticipateOppActInfo;
import com.iflytek.lab.exception.IflyException;

/**
 * How joining an operation activity (sign-in, gift) went.
 */
public interface ParticipateOppActCallback {

    void onParticipateOppActSuccess(ParticipateOppActInfo info);

    void onParticipateOppActFailed(IflyException exception);
}
