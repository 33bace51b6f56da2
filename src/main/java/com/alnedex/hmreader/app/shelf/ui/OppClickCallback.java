package com.alnedex.hmreader.app.shelf.ui;

import com.alnedex.hmreader.app.bean.OppContent;

/**
 * An activity tile the device has joined (sign-in, gift) leaves the shelf until the tiles load again.
 */
class OppClickCallback implements OppContent.SetOnParticipateOppActListener {

    final ShelfFragment fragment;
    final OppContent oppContent;

    OppClickCallback(ShelfFragment fragment, OppContent oppContent) {
        this.fragment = fragment;
        this.oppContent = oppContent;
    }

    @Override
    public void onParticipateOppActListener() {
        oppContent.isShow = false;
        fragment.refreshShelf();
    }
}
