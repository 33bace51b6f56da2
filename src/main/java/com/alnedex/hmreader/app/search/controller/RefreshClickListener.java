package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: shows the hot keys in a new random order.
 */
class RefreshClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  RefreshClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.refreshHotKeys();
  }
}
