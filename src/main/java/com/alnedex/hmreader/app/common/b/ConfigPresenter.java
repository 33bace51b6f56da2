package com.alnedex.hmreader.app.common.b;

import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.common.c.ConfigListener;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Loads the server's config for a listener it does not keep alive. Until the answer comes, the
 * config saved by the last load is in force.
 */
public class ConfigPresenter {

    private static final String KEY_CONFIG = "config_info";

    boolean started;
    boolean done;
    int retryCount;
    final Reference<ConfigListener> listener;
    final ConfigLoader loader = new ConfigLoader();

    public ConfigPresenter(ConfigListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void loadConfig() {
        String saved = PreferenceUtils.getInstance().getString(KEY_CONFIG);
        if (AppConfigUtil.getConfig() == null && saved.length() > 0) {
            AppConfigUtil.updateConfig(new Gson().fromJson(saved, ConfigInfo.class));
        }
        retryCount = 0;
        loader.loadConfig(new ConfigCallback(this));
    }

    static void saveConfig(ConfigInfo configInfo) {
        PreferenceUtils.getInstance().putString(KEY_CONFIG, new Gson().toJson(configInfo));
    }
}
