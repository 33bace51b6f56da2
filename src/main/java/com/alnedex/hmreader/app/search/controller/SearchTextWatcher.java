package com.alnedex.hmreader.app.search.controller;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches live as the key is typed: the shelf's books and the kept articles that match, and the
 * server's suggestions; with no key, the hot keys and the history come back. A key put in from a
 * suggestion (searchOnInput false) is searched by the screen itself, so it is skipped here once.
 */
class SearchTextWatcher implements TextWatcher
{
  final SearchBaseActivity activity;

  SearchTextWatcher(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    if (!activity.searchOnInput)
    {
      activity.searchOnInput = true;
      return;
    }
    String key = s.toString().trim();
    activity.hideTabs();
    activity.filterBooks(key);
    activity.filterArticles(key);
    if (key.isEmpty())
    {
      activity.showSuggestions(null);
    }
    else
    {
      activity.suggestLoader.load(key);
    }
  }
}
