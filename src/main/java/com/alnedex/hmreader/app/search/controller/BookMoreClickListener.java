package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: shows all or only the first of the shelf books found.
 */
class BookMoreClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  BookMoreClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.toggleBookMore();
  }
}
