/*
 * Each participate call enqueues one request carrying a device id and an activity id. The server's
 * decoded answer or its error goes to the callback given at construction, which hears only success
 * or failure, with no start or finish events.
 */
package com.alnedex.hmreader.app.mine.manager;

import com.alnedex.hmreader.app.bean.ParticipateOppActInfo;
import com.alnedex.hmreader.app.mine.view.ParticipateOppActCallback;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Joins an operation activity (sign-in, gift) for a device through the server.
 */
public class ParticipateOppActManager {

    private final ParticipateOppActCallback callback;

    public ParticipateOppActManager(ParticipateOppActCallback callback) {
        this.callback = callback;
    }

    /**
     * deviceId is taken from the caller rather than read from the device here, and actId is sent
     * as its decimal text, so 42 becomes "42".
     */
    public void participate(String deviceId, long actId) {
        RequestManager.getInstance().enqueue(Request.newInstance().url(UrlConfig.getOppParticipateUrl()).addParams("deviceId", deviceId)
                .addParams("actId", String.valueOf(actId)).type(ParticipateOppActInfo.class).callback(new ActionCallback<ParticipateOppActInfo>() {
                    @Override
                    public void onResponse(ParticipateOppActInfo info) {
                        // The callback is used without a null check, so the constructor must
                        // receive one.
                        callback.onParticipateOppActSuccess(info);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        callback.onParticipateOppActFailed(exception);
                    }
                }));
    }
}
