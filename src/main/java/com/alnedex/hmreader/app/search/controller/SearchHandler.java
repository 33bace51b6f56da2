/*
 * Handles what=1 messages that carry a keyword picked from the suggestion list, on the thread that
 * created the handler. Other message codes are ignored.
 */
package com.alnedex.hmreader.app.search.controller;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class SearchHandler extends Handler
{
  final SearchBaseActivity activity;

  SearchHandler(SearchBaseActivity activity)
  {
    super();
    this.activity=activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what)
    {
    // keyword chosen from the suggestion list
    case 1:
      String key = (String) msg.obj;
      // Null or empty keywords are ignored. searchOnInput is cleared before setText, and then the
      // result, history and keyboard steps of submitSearch follow.
      if (!TextUtils.isEmpty(key))
      {
        activity.searchOnInput = false;
        activity.searchInput.setText(key);
        activity.showResultPages();
        activity.addToHistory(key);
        activity.hideKeyboard();
      }
      break;
    }

  }
}
