package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: the back button closes the search screen.
 */
class BackClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  BackClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.closeSearch();
  }
}
