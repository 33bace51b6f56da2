/*
 * Copies the tapped hot-key chip's tag, which holds the key name, into the search input and
 * submits a search through the activity.
 */
package com.alnedex.hmreader.app.search.controller;

import android.view.View;

class HotKeyClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  HotKeyClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.searchInput.setText(""
            + v.getTag().toString());
    activity.submitSearch();
  }
}
