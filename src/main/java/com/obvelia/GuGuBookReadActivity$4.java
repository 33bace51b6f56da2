package com.obvelia;

import com.iflytek.business.common.Result;
import com.iflytek.business.content.item.SEEBPluginChapter;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes the chapter-list request. Unlike the book-info observer, it always sends 10202 on start
 * and 10203 on finish.
 */
class GuGuBookReadActivity$4 implements IObserver {
    final GuGuBookReadActivity activity;

    GuGuBookReadActivity$4(GuGuBookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
        // An error sends the end message and also posts a failure toast to the UI thread.
        activity.sendDelayedEmptyMessage(10203);
        Dispatch.getInstance().postDelayedByUIThread(new GuGuBookReadActivity$4$2(this), 0L);
    }

    @Override
    public void onResult(Result result) {
        // 10203 is sent first, whatever state the result has.
        activity.sendDelayedEmptyMessage(10203);
        if (result.getState() == 4096) {
            try {
                Logging.d(GuGuBookReadActivity.TAG, "result = " + result.getJsonResult());
                JSONObject json = new JSONObject(result.getJsonResult());
                if (json != null) {
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        activity.feeChapterIndex = data.getString("feeChapter");
                        // Chapters are appended in array order, and this method does not clear
                        // chapterList first. Repeating the request therefore appends the same
                        // chapters again.
                        JSONArray lists = data.getJSONArray("lists");
                        if (lists != null) {
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = lists.getJSONObject(i);
                                if (item != null) {
                                    // A missing chapterName or chapterIndex throws JSONException,
                                    // which stops the loop. Chapters added before that stay in the
                                    // list, and the panel update is skipped.
                                    String chapterName = item.getString("chapterName");
                                    String chapterIndex = item.getString("chapterIndex");
                                    SEEBPluginChapter chapter = new SEEBPluginChapter();
                                    chapter.setChapterIndex(chapterIndex);
                                    chapter.setChapterName(chapterName);
                                    activity.chapterList.add(chapter);
                                }
                            }
                        }
                        // Download status is updated before the panel is loaded on the UI thread.
                        activity.updateChapterDownloadStatus();
                        Dispatch.getInstance().postDelayedByUIThread(new GuGuBookReadActivity$4$1(this), 0L);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        activity.sendDelayedEmptyMessage(10202);
    }
}
