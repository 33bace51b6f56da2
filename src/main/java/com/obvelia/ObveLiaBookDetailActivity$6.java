package com.obvelia;

import com.iflytek.business.common.Result;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.log.Logging;

import org.json.JSONException;
import org.json.JSONObject;

class ObveLiaBookDetailActivity$6 implements IObserver {

  final ObveLiaBookDetailActivity activity;

  @Override
  public void onError(int errorCode) {
  }

  @Override
  public void onResult(Result result) {
    int state;
    // Only state 4096 carries book data. Any other state leaves every field unchanged.
    state = result.getState();
    try {
      if (state != 4096)
        return;
      Logging.d(ObveLiaBookDetailActivity.TAG, (new StringBuilder()).append("result = ").append(result.getJsonResult()).toString());
      JSONObject jsonObject = new JSONObject(result.getJsonResult());
      if (null != jsonObject) {
        // getJSONObject and getString throw when a key is missing, so every key read below is
        // required. A JSONException part way through keeps the fields already set but skips
        // updateCacheBook.
        JSONObject bodyObject = jsonObject.getJSONObject("data");
        if (null != bodyObject) {
          activity.feeChapter = bodyObject.getString("feeChapter");
          activity.latestChapterIndex = bodyObject.getString("latestChapterIndex");
          activity.name = bodyObject.getString("name");
          activity.author = bodyObject.getString("author");
          String countStr = bodyObject.getString("count");
          // count must be decimal text; for example "120" gives 120.
          activity.chapterCount = Integer.valueOf(countStr);
          activity.coverUrl = bodyObject.getString("coverUrl");
          // The whole data object is kept as JSON text for the cached book.
          activity.data = bodyObject.toString();
          String bookTypeStr = bodyObject.getString("bookType");
          // Only bookType "2" means serial, and only isOver "1" means finished. Any other value
          // clears the flag.
          if (null != bookTypeStr && bookTypeStr.equals("2"))
            activity.serial = true;
          else
            activity.serial = false;
          String overStr = bodyObject.getString("isOver");
          if (null != overStr && overStr.equals("1"))
            activity.over = true;
          else
            activity.over = false;
          // Runs only after every field above is set, so the cached book is replaced with a
          // complete set of values.
          activity.updateCacheBook();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onStart() {
  }

  ObveLiaBookDetailActivity$6(ObveLiaBookDetailActivity activity) {
    this.activity = activity;
  }
}
