/*
 * Reacts to a dialog click by opening the given anchor through its owner, but only when a network
 * connection is available.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.common.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.common.util.AppConfigUtil;

class AnchorClickListener implements AlertDialog.OnClickListener {

    final AnchorOwner owner;

    final Anchor anchor;


    AnchorClickListener(AnchorOwner owner, Anchor anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        // Without a network only a message is shown; with a network but no listener set on the
        // owner, the click does nothing.
        if (!IflyHelper.isConnectNetwork(this.owner.context)) {
            this.owner.showMessage(this.owner.getString(R.string.network_not_available));
        } else if (this.owner.listener != null) {
            // The listener is told of the selection before the owner opens the anchor in the
            // globally configured anchor mode.
            this.owner.listener.onAnchorSelected(this.anchor);
            this.owner.openAnchor(AppConfigUtil.anchorMode);
        }
    }
}
