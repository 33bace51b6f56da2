package com.alnedex.hmreader.common.base;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.R;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.common.IflyHelper;

/**
 * Asks before playing over mobile data: on Wi-Fi, or with no network at all, the play goes on at
 * once; on mobile data a dialog asks whether to play (the right button) or not (the left one).
 */
public class CellularPlayConfirm {

    public interface Callback {
        void onConfirm(boolean isOk);
    }

    public static void show(Context context, int titleRes, int messageRes, final Callback callback) {
        if (IflyHelper.isWifiConnect(context) || !IflyHelper.isConnectNetwork(context)) {
            callback.onConfirm(true);
            return;
        }
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(titleRes);
        dialog.setMessage(messageRes);
        dialog.setLeftButton(R.string.alert_cancel, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onConfirm(false);
            }
        });
        dialog.setRightButton(R.string.play_on_cellular, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onConfirm(true);
            }
        });
        dialog.setHighlight(1);
        dialog.cancelable(false);
        dialog.show();
    }
}
