/*
 * Fetches the hot-key list with one GET and hands it to the HotKeyLoadListener, turning a null
 * reply into an empty list so the listener never receives null.
 */
package com.alnedex.hmreader.app.search.presenter;

import com.alnedex.hmreader.app.search.bean.HotKeyInfo;
import com.alnedex.hmreader.app.search.view.HotKeyLoadListener;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the keys the server offers to search. When the server cannot be asked, none are shown.
 */
public class HotKeyLoader {

    private final HotKeyLoadListener listener;

    public HotKeyLoader(HotKeyLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getHotKeysUrl())
                .type(new TypeToken<List<HotKeyInfo>>() {}.getType()).callback(new ActionCallback<List<HotKeyInfo>>() {
                    @Override
                    public void onResponse(List<HotKeyInfo> hotKeys) {
                        // A null body becomes an empty list, which keeps the listener's rule that
                        // it always gets a list, possibly empty.
                        listener.onHotKeysLoaded(hotKeys == null ? new ArrayList<HotKeyInfo>() : hotKeys);
                    }

                    // On failure the listener is not called at all.
                    @Override
                    public void onFailure(IflyException exception) {
                    }
                }));
    }
}
