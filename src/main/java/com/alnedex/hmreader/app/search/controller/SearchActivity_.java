/*
 * Binds the search screen to its layout and feeds it the launch extras before setup runs. onCreate
 * installs its own OnViewChangedNotifier, registers itself on it and reads the extras, then
 * restores the previous notifier and sets the layout. Each setContentView variant notifies that
 * notifier, which calls onViewChanged. onViewChanged looks up every view field, attaches the click
 * listeners, and finally runs setupViews. Extras must be read before the layout is set, because
 * setupViews submits searchKey when it is present.
 */
package com.alnedex.hmreader.app.search.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.common.widget.FlowLayout;
import com.alnedex.hmreader.common.widget.SearchListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_ extends SearchBaseActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Swapping in this activity's notifier makes the registration in bindAndLoadExtras land on
    // onViewChangedNotifier_. Restoring the previous notifier afterwards leaves any outer notifier
    // as it was.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    bindAndLoadExtras(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previous);
    // Setting the layout last triggers onViewChanged, so views are bound only after the extras are
    // loaded and the base onCreate has run.
    setContentView(R.layout.activity_search_layout);
  }

  private void bindAndLoadExtras(Bundle state)
  {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		loadExtras();
 }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Whichever overload is used, the notify call binds the views and runs setupViews, and it
    // repeats that on every call.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder)
  {
    // View fields are cast without null checks. Only the click targets below are checked before a
    // listener is attached.
    hotKeyLayout = (HotKeyLinearLayout) finder.findViewById(R.id.hot_key_content_layout);
    historyLayout = (FlowLayout) finder.findViewById(R.id.history_key_content_layout);
    searchInput = (EditText) finder.findViewById(R.id.search_edit);
    hotKeyContainer = (RelativeLayout) finder.findViewById(R.id.hot_key_layout);
    historyContainer = (RelativeLayout) finder.findViewById(R.id.history_key_layout);
    bookResultContainer = (RelativeLayout) finder.findViewById(R.id.search_shelf_book_layout);
    articleResultContainer = (RelativeLayout) finder.findViewById(R.id.search_collect_article_layout);
    suggestContainer = (RelativeLayout) finder.findViewById(R.id.search_suggest_layout);
    bookList = (SearchListView) finder.findViewById(R.id.search_shelf_book_list);
    articleList = (SearchListView) finder.findViewById(R.id.search_collect_article_list);
    suggestList = (SearchListView) finder.findViewById(R.id.search_suggest_list);
    tabLayout = (TabLayout) finder.findViewById(R.id.tabLayout);
    viewPager = (ViewPager) finder.findViewById(R.id.viewPager);
    View view_btn_clear_btn = finder.findViewById(R.id.clear_btn);
    View view_btn_btn_back = finder.findViewById(R.id.btn_back);
    View view_search_book_more = finder.findViewById(R.id.search_book_more);
    View view_search_article_more = finder.findViewById(R.id.search_article_more);
    View view_btn_refresh = finder.findViewById(R.id.btn_refresh);
    View view_btn_history_refresh = finder.findViewById(R.id.btn_history_refresh);
    View view_btn_submit = finder.findViewById(R.id.btn_submit);
    if (view_btn_clear_btn!=null)
    {
      view_btn_clear_btn.setOnClickListener(new ClearClickListener(this));
    }
    if (view_btn_btn_back!=null)
    {
      view_btn_btn_back.setOnClickListener(new BackClickListener(this));
    }
    if (view_search_book_more!=null)
    {
      view_search_book_more.setOnClickListener(new BookMoreClickListener(this));
    }
    if (view_search_article_more!=null)
    {
      view_search_article_more.setOnClickListener(new ArticleMoreClickListener(this));
    }
    if (view_btn_refresh!=null)
    {
      view_btn_refresh.setOnClickListener(new RefreshClickListener(this));
    }
    if (view_btn_history_refresh!=null)
    {
      view_btn_history_refresh.setOnClickListener(new HistoryClearClickListener(this));
    }
    if (view_btn_submit!=null)
    {
      view_btn_submit.setOnClickListener(new SubmitClickListener(this));
    }
    // Runs last, because setupViews uses the fields bound above.
    setupViews();
  }

  private void loadExtras()
  {
    // Missing extras or missing keys leave activityInfo and searchKey as they were.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!=null)
    {
      if (extras_.containsKey("activityInfo"))
      {
        activityInfo = (ActivityInfo) extras_.getSerializable("activityInfo");
      }
      if (extras_.containsKey("key"))
      {
        searchKey = extras_.getString("key");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent)
  {
    // A new intent only refreshes activityInfo and searchKey. No views are rebuilt and no search
    // is started here.
    super.setIntent(newIntent);
    loadExtras();
  }

}
