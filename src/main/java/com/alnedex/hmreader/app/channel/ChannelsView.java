package com.alnedex.hmreader.app.channel;

import com.alnedex.hmreader.app.bean.Channel;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * What ChannelLoader tells the page it loads channels for.
 */
public interface ChannelsView {

    /** A load begins. */
    void refreshLoadingState();

    void showChannels(List<Channel> channels);

    void showLoadingError(IflyException e);

    /** A load ended, with or without channels. */
    void hideLoading();
}
