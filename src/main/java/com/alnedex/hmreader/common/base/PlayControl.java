package com.alnedex.hmreader.common.base;

/**
 * A page that the host's play button acts on.
 */
public interface PlayControl {

    void onPlayButtonClick();
}
