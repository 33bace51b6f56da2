/*
 * Opens the soft keyboard on the search input. Being a Runnable, it is posted by
 * clearAndFocusInput to the activity's handler with a 100 ms delay.
 */
package com.alnedex.hmreader.app.search.controller;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask
{
  final SearchBaseActivity activity;

  ShowKeyboardTask(SearchBaseActivity activity)
  {
    super();
    this.activity=activity;
  }

  @Override
  public void run()
  {
    InputMethodManager inputManager =
            (InputMethodManager) activity.searchInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(activity.searchInput, 0);
  }
}
