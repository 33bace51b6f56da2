/*
 * Runs the article search for its key through ArticleSearchTask and lists the hits with
 * SearchArticleAdapter, the key marked in each row.
 */
package com.alnedex.hmreader.app.search.controller;

import android.widget.ListAdapter;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.search.adapter.SearchArticleAdapter;
import com.alnedex.hmreader.app.search.presenter.ArticleSearchTask;

import java.util.List;

/**
 * The articles tab of the search results.
 */
public class SearchArticleFragment extends SearchResultFragment<Article>
{
  public static SearchArticleFragment newInstance(String key, ActivityInfo activityInfo)
  {
    return withArguments(new SearchArticleFragment(), key);
  }

  @Override
  void request(String key)
  {
    // Only the key is sent; the source id and type go as empty strings.
    new ArticleSearchTask(this).search(key, "", "");
  }

  @Override
  ListAdapter createAdapter(List<Article> articles)
  {
    // The adapter is built anew for each result, so it marks the key current at load time.
    return new SearchArticleAdapter(getActivity(), articles, R.layout.search_article_list_item, key);
  }
}
