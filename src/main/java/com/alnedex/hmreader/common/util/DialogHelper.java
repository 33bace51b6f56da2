/*
 * Shows the app's update prompts and a short countdown dialog, and turns two quick Back presses
 * into an app exit. The optional update dialog sends its download button to DownloadClickListener.
 * The forced one cannot be cancelled and routes its keys through DialogKeyListener into
 * handleBackPress, which keeps the time of the last press in static state. The countdown dialog is
 * closed by a DismissRunnable on its own thread, which then calls the caller's CountdownCallback.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.view.KeyEvent;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.common.dialog.CountdownDialog;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.tts.TTSService;
import com.alnedex.hmreader.common.widget.ToastHelper;

public class DialogHelper {

    /**
     * Time in milliseconds of the last Back release that showed the exit tip, or 0 after an exit
     * pair; static, so it is shared by every dialog that routes keys here.
     */
    private static long lastBackTime = 0;

    public static void showUpdateDialog(Context context, FlowMsg flowMsg, boolean isDeepLinkAvailable, boolean needDownload, String fileName, AlertDialog.OnClickListener cancelListener) {
        if (context == null) {
            return;
        }
        new AlertDialog(context).setMessage(flowMsg.getFlowAppSummary())
                .setRightButton(context.getString(R.string.free_download_experience), new DownloadClickListener(isDeepLinkAvailable, context, flowMsg, needDownload, fileName))
                .setLeftButton(context.getString(R.string.next_time_say), cancelListener)
                .setDialogTitle(context.getString(R.string.update_title)).show();
    }

    public static void showForceUpdateDialog(Context context, FlowMsg flowMsg, boolean isDeepLinkAvailable, String fileName) {
        if (context == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog(context);
        // Since the dialog is not cancelable, Back keys reach handleBackPress instead, so two
        // quick presses leave the app.
        dialog.setOnKeyListener(new DialogKeyListener(dialog, context));
        dialog.setMessage(flowMsg.getFlowAppSummary())
                .cancelable(false)
                .setCenterButton(context.getString(R.string.free_download_experience), true, new ForceUpdateClickListener(isDeepLinkAvailable, context, flowMsg, fileName))
                .setDialogTitle(context.getString(R.string.update_title)).show();
    }

    public static void handleBackPress(int keyCode, KeyEvent event, AlertDialog dialog, Context context) {
        // Only the key-up of Back counts, so one physical press is counted once, not once for down
        // and once for up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long downTime = System.currentTimeMillis();
            // A second release within 1500 ms exits: last at 10000 and now 11200 gives 1200 <
            // 1500, so audio and speech stop and the process ends; at 11600 the gap of 1600 shows
            // the tip again and stores 11600.
            if (downTime - lastBackTime < 1500L) {
                lastBackTime = 0;
                if (dialog != null) {
                    dialog.dismiss();
                }
                AudioService.stop(context);
                TTSService.stop(context);
                System.exit(0);
            } else {
                ToastHelper.show(context, context.getString(R.string.exit_tip));
                lastBackTime = downTime;
            }
        }
    }

    public static void showCountdownDialog(Context context, String txt, int drawableRes, DialogHelper.CountdownCallback callback) {
        if (context == null) {
            return;
        }
        CountdownDialog countDownDialog = new CountdownDialog(context, txt, drawableRes);
        countDownDialog.setCanceledOnTouchOutside(false);
        countDownDialog.show();
        // The dismissal waits on a new thread, so this method returns as soon as the dialog is
        // shown.
        new Thread(new DismissRunnable(countDownDialog, callback)).start();
    }

    /** The result of joining an activity: the countdown dialog with the amount gained. */
    public static void showActivityResultDialog(Context context, String amount, int drawableRes, DialogHelper.CountdownCallback callback) {
        showCountdownDialog(context, amount, drawableRes, callback);
    }

    public interface CountdownCallback {
        void onTimeout();
    }
}
