package com.alnedex.hmreader.app.common.b;

import com.alnedex.hmreader.common.config.UrlConfig;
import com.alnedex.hmreader.common.configparse.ConfigInfoParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

/**
 * Asks the server for its config; every attempt, retries too, goes through here.
 */
class ConfigLoader {

    void loadConfig(ActionCallback callback) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getConfigUrl())
                .parser(new ConfigInfoParser()).callback(callback));
    }
}
