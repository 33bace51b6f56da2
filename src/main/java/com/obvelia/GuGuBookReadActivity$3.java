package com.obvelia;

import com.iflytek.business.common.Result;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes the book-info request. Messages 10202 and 10203 are sent only when isCatalogRequested
 * is set.
 */
class GuGuBookReadActivity$3 implements IObserver {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$3(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
        if (activity.isCatalogRequested) {
            activity.sendDelayedEmptyMessage(10203);
        }
    }

    @Override
    public void onResult(Result result) {
        if (activity.isCatalogRequested) {
            activity.sendDelayedEmptyMessage(10203);
        }
        // Only state 4096 is parsed. Any other state leaves the activity unchanged.
        int state = result.getState();
        try {
            if (state == 4096) {
                Logging.d(GuGuBookReadActivity.TAG, "result = " + result.getJsonResult());
                JSONObject json = new JSONObject(result.getJsonResult());
                if (json != null) {
                    // getJSONObject and getString throw JSONException when a key is missing.
                    // Fields assigned before that point keep their new values, and loadCatalogList
                    // is skipped.
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        activity.feeChapterIndex = data.getString("feeChapter");
                        activity.latestChapterIndex = data.getString("latestChapterIndex");
                        activity.bookName = data.getString("name");
                        activity.authorName = data.getString("author");
                        String count = data.getString("count");
                        // count must be a decimal string, for example "120" becomes 120. Otherwise
                        // Integer.valueOf throws NumberFormatException.
                        activity.totalChapterCount = Integer.valueOf(count);
                        String bookType = data.getString("bookType");
                        // Only bookType "2" sets isSerial, and any other value clears it.
                        if (bookType != null && bookType.equals("2")) {
                            activity.isSerial = true;
                        } else {
                            activity.isSerial = false;
                        }
                        String over = data.getString("isOver");
                        // isOver is true only when the value is "1".
                        if (over != null && over.equals("1")) {
                            activity.isOver = true;
                        } else {
                            activity.isOver = false;
                        }
                        activity.loadCatalogList();
                        // loadCatalogList runs on the calling thread first. The panel updates are
                        // then posted to the UI thread.
                        Dispatch.getInstance().postDelayedByUIThread(new GuGuBookReadActivity$3$1(this), 0L);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        if (activity.isCatalogRequested) {
            activity.sendDelayedEmptyMessage(10202);
        }
    }
}
