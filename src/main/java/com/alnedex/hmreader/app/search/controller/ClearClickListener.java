package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: the clear button empties the input and brings up the keyboard.
 */
class ClearClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  ClearClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.clearAndFocusInput();
  }
}
