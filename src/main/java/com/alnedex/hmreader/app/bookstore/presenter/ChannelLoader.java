/*
 * Starts a channel load. The view enters its loading state, then the request is queued with a
 * ChannelListCallback that reports back to the same view.
 */
package com.alnedex.hmreader.app.bookstore.presenter;

import com.alnedex.hmreader.app.bean.Channel;
import com.alnedex.hmreader.app.channel.ChannelsView;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

import java.util.List;

/**
 * Loads the bookstore's channel list from the server for its view.
 */
public class ChannelLoader {

    final ChannelsView view;

    public ChannelLoader(ChannelsView view) {
        this.view = view;
    }

    public void load() {
        // Called before enqueueing, so the view is already loading before any callback can hide
        // it.
        view.refreshLoadingState();
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getChannelListUrl())
                .type(new TypeToken<List<Channel>>() {}.getType()).callback(new ChannelListCallback(this)));
    }
}
