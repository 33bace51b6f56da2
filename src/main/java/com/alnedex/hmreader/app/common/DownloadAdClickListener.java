/*
 * Handles a dialog button by passing the stored ad JSON to the bridge's handleDownloadAd, so the
 * download is handled from that button.
 */
package com.alnedex.hmreader.app.common;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;

import org.json.JSONObject;

class DownloadAdClickListener implements AlertDialog.OnClickListener {

    final JSInterface jsInterface;
    final JSONObject adObject;

    DownloadAdClickListener(JSInterface jsInterface, JSONObject adObject) {
        this.jsInterface = jsInterface;
        this.adObject = adObject;
    }

    @Override
    public void onClick(View v) {
        jsInterface.handleDownloadAd(adObject);
    }
}
