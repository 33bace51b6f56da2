package com.obvelia;

import android.content.Intent;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.purchase.PurchaseManager;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase-status observer for the read activity. onStart sends UI state 10202, and both end
 * callbacks send 10203 before doing anything else.
 */
class GuGuBookReadActivity$6 implements IObserver {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$6(GuGuBookReadActivity guGuBookReadActivity) {
        this.activity = guGuBookReadActivity;
    }

    @Override
    public void onStart() {
        // Cleared at the start of each request; onResult sets it again only when the server
        // returns a non-empty "chapter".
        this.activity.previousChapterId = null;
        GuGuBookReadActivity.sendUiStateMessage(this.activity, 10202);
        this.activity.setScrollLocked(false);
        this.activity.shouldStepScreen = true;
    }

    @Override
    public void onError(int errorCode) {
        GuGuBookReadActivity.sendUiStateMessage(this.activity, 10203);
        this.activity.setScrollLocked(true);
        this.activity.shouldStepScreen = false;
        // Both branches post their follow-up to the UI thread with no delay; only error 4099 gets
        // the $6$3 runnable.
        if (errorCode == 4099) {
            Dispatch.getInstance().postDelayedByUIThread(new GuGuBookReadActivity$6$3(this), 0L);
        } else {
            Dispatch.getInstance().postDelayedByUIThread(new GuGuBookReadActivity$6$4(this), 0L);
        }
    }

    @Override
    public void onResult(Result result) {
        GuGuBookReadActivity.sendUiStateMessage(this.activity, 10203);
        this.activity.setScrollLocked(false);
        this.activity.shouldStepScreen = true;
        // Any state other than 4096 stops here, leaving scrolling unlocked and screen stepping on.
        if (result.getState() == 4096) {
            try {
                JSONObject root = new JSONObject(result.getJsonResult());
                if (root != null) {
                    JSONObject jsonDataObjeck = root.getJSONObject("data");
                    if (jsonDataObjeck != null) {
                        // When the chapter is not ordered, the method returns before switching
                        // chapters. A logged-out user is sent to login; otherwise purchase info is
                        // fetched for pendingChapterIndex.
                        if (!jsonDataObjeck.getBoolean("isOrder")) {
                            if (!SystemInfo.isLogined()) {
                                this.activity.context.startActivity(new Intent(this.activity.context, GuGuLoginActivity.class));
                                Dispatch.getInstance().postDelayedByUIThread(new GuGuBookReadActivity$6$1(this), 0L);
                                return;
                            }
                            PurchaseManager.getInstance().syncGetPurchaseInfo(this.activity.payObserver, this.activity.bookId, this.activity.pendingChapterIndex);
                            return;
                        }
                        // getString throws when "chapter" is absent, which lands in the catch and
                        // locks scrolling.
                        String chapIndex = jsonDataObjeck.getString("chapter");
                        if (chapIndex != null && chapIndex.length() != 0) {
                            this.activity.previousChapterId = chapIndex;
                        }
                        this.activity.switchToPendingChapter();
                        // A missing "download" object throws here, before the static flags below
                        // are reset.
                        BookItemInfo bookItemInfo = GuGuBookReadActivity.parseBookItemInfo(this.activity, jsonDataObjeck.getJSONObject("download"), true);
                        GuGuBookReadActivity.pageSwitchEnabled = true;
                        GuGuBookReadActivity.sIsChapterLoading = false;
                        GuGuBookReadActivity.sFullScreenLocked = false;
                        if (bookItemInfo != null) {
                            bookItemInfo.setChapterIndex(this.activity.openedChapterId);
                            bookItemInfo.setFeeChapterIndex(this.activity.feeChapterIndex);
                            bookItemInfo.setChapterListSize(this.activity.totalChapterCount);
                            GuGuBookReadActivity.processBookAction(this.activity, bookItemInfo);
                        }
                        Dispatch.getInstance().postDelayedByUIThread(new GuGuBookReadActivity$6$2(this), 0L);
                    }
                }
            } catch (JSONException e) {
                // A parse failure leaves scrolling locked, the same as onError.
                e.printStackTrace();
                this.activity.setScrollLocked(true);
            }
        }
    }
}
