package com.obvelia;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.util.log.Logging;

/**
 * Handles reader UI messages. The what == 257 check and the arg2 switch are independent, so one
 * message can trigger both.
 */
class GuGuBookReadActivity$2 extends Handler {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$2(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 257) {
            Logging.e("handleMessage", "----closeScreen----");
            activity.hideReadingOverlay();
            activity.prepareCatalogView();
        }
        // arg2 2 locks scrolling, 3 shows obj as a toast, and 4096 reapplies the screen-on
        // setting. Any other value refreshes the reader views, but only when arg1 is nonzero.
        switch (message.arg2) {
            case 2:
                activity.setScrollLocked(true);
                break;
            case 3:
                // A non-String obj throws ClassCastException, which is caught below. Null text
                // shows nothing.
                try {
                    String text = (String) message.obj;
                    if (text != null) {
                        // Reuse a single toast so repeated messages replace each other
                        if (activity.toast == null) {
                            // A duration of 0 is Toast.LENGTH_SHORT.
                            activity.toast = Toast.makeText(GuGuBookReadActivity.sContext, text, 0);
                        } else {
                            activity.toast.setText(text);
                            activity.toast.setDuration(0);
                        }
                        activity.toast.show();
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 4096:
                activity.applyScreenOnSetting();
                break;
            default:
                // When arg1 is 0, nothing changes. A non-null obj also closes the catalog panel
                // and the menu.
                if (message.arg1 != 0) {
                    if (message.obj != null) {
                        activity.updateCatalogPanel(false);
                        activity.toggleMenu(false);
                    }
                    // Each view is null-checked, so only the views that are present get updated.
                    if (activity.chapterNameView != null && activity.currChapter.chapterName != null) {
                        activity.chapterNameView.setText(activity.currChapter.chapterName);
                    }
                    if (activity.bookmarkIcon != null) {
                        // 0 is View.VISIBLE and 8 is View.GONE. The icon shows only when a current
                        // bookmark exists.
                        if (activity.currentBookmark != null) {
                            activity.bookmarkIcon.setVisibility(0);
                        } else {
                            activity.bookmarkIcon.setVisibility(8);
                        }
                    }
                    if (activity.progressText != null) {
                        activity.updateProgressDisplay(2);
                    }
                    if (activity.getCurrentPageView() != null) {
                        activity.getCurrentPageView().invalidate();
                    }
                    Logging.d(GuGuBookReadActivity.TAG, "handler ,default case ,call PreloadNextChapter in ");
                    Logging.d(GuGuBookReadActivity.TAG, "handler ,default case ,call PreloadNextChapter out ");
                }
                break;
        }
    }
}
