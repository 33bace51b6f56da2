/*
 * Hands a tap on the history's clear button to the search screen, which does the clearing in
 * clearHistory.
 */
package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: clears the search history.
 */
class HistoryClearClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  HistoryClearClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.clearHistory();
  }
}
