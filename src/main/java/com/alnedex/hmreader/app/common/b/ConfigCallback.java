/*
 * Drives a config request for ConfigPresenter, including its retries. It reports start once and,
 * on success, stores the server time offset and the config. Failures are retried up to a limit,
 * and finish is reported only when the sequence is done. The presenter's started, done and
 * retryCount fields are shared across attempts, and this same instance is passed back to the
 * loader for each retry.
 */
package com.alnedex.hmreader.app.common.b;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.common.util.AppConfigUtil;

class ConfigCallback extends ActionCallback {

    final ConfigPresenter configPresenter;

    ConfigCallback(ConfigPresenter configPresenter) {
        this.configPresenter = configPresenter;
    }

    @Override
    public void onResponse(Object response) {
        handleConfig((ConfigInfo) response);
    }

    @Override
    public void onStart() {
        // retries reuse this callback, so the start is reported only once
        if (!configPresenter.started) {
            // The listener holder's get() can return null, so both the holder and its value are
            // checked before any call.
            if (configPresenter.listener != null && configPresenter.listener.get() != null) {
                configPresenter.listener.get().onConfigStart();
            }
            configPresenter.started = true;
        }
    }

    public void handleConfig(ConfigInfo configInfo) {
        configPresenter.done = true;
        long current = System.currentTimeMillis();
        // Offset from the local clock to server time. A server time of 1,000,500 ms against a
        // local 1,000,000 ms stores 500; a local clock running ahead gives a negative gap.
        long gap = configInfo.getTime() - current;
        PreferenceUtils.getInstance().putLong("time_millis_gap", gap);
        PreferenceUtils.getInstance().putLong("system_time_millis", configInfo.getTime());
        ConfigPresenter.saveConfig(configInfo);
        AppConfigUtil.updateConfig(configInfo);
        if (configPresenter.listener != null && configPresenter.listener.get() != null) {
            configPresenter.listener.get().onConfigLoaded(configInfo);
        }
    }

    @Override
    public void onFailure(IflyException exception) {
        // Retries while retryCount is below 5. With retryCount at 4, one more request goes out and
        // the count becomes 5, so the next failure is reported to the listener.
        if (configPresenter.retryCount < 5) {
            configPresenter.loader.loadConfig(this);
            configPresenter.retryCount += 1;
        } else {
            configPresenter.done = true;
            if (configPresenter.listener != null && configPresenter.listener.get() != null) {
                configPresenter.listener.get().onConfigFailed(exception);
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // A retried failure leaves done false, so the listener hears finish only after success or
        // the final failure. Resetting both flags lets a later load report start again.
        if (configPresenter.done) {
            configPresenter.done = false;
            configPresenter.started = false;
            if (configPresenter.listener != null && configPresenter.listener.get() != null) {
                configPresenter.listener.get().onConfigFinish();
            }
        }
    }
}
