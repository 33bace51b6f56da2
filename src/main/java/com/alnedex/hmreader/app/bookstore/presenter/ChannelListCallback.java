/*
 * Relays the channel request's result to the ChannelsView of the ChannelLoader that made it: the
 * channels or the error, then hideLoading.
 */
package com.alnedex.hmreader.app.bookstore.presenter;

import com.alnedex.hmreader.app.bean.Channel;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * Hands the channel list, or the failure, to the loader's view.
 */
class ChannelListCallback extends ActionCallback<List<Channel>> {

    final ChannelLoader loader;

    ChannelListCallback(ChannelLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(List<Channel> channels) {
        loader.view.showChannels(channels);
    }

    @Override
    public void onFailure(IflyException exception) {
        loader.view.showLoadingError(exception);
    }

    /**
     * Runs after success and after failure alike, so the loading state that load opened is always
     * closed.
     */
    @Override
    public void onFinish() {
        loader.view.hideLoading();
    }
}
