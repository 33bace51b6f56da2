package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: clears the search history.
 */
class HistoryRefreshClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  HistoryRefreshClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.clearHistory();
  }
}
