package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: searches for the key in the input.
 */
class SubmitClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  SubmitClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.submitSearch();
  }
}
