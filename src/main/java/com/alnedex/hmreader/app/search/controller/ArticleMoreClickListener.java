package com.alnedex.hmreader.app.search.controller;

import android.view.View;

/**
 * Search screen: shows all or only the first of the articles found.
 */
class ArticleMoreClickListener implements View.OnClickListener
{
  final SearchBaseActivity activity;

  ArticleMoreClickListener(SearchBaseActivity activity)
  {
    this.activity=activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.toggleArticleMore();
  }
}
