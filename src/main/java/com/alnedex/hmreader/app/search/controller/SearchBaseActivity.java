/*
 * Runs the search screen. On setup it starts loaders for hot keys, books and articles, whose
 * callbacks store lists in fields, and it wires up the input box and a result ViewPager.
 * filterBooks, filterArticles and showSuggestions match the input text against those lists. Each
 * match shows its own panel and sets a has*Results flag, and restoreDefaultView brings back
 * history and hot keys only when all three flags are false. Submitting hides every panel and
 * passes the query to the result fragments, while history lives in one preference string, newest
 * first, joined by historySeparator. setupViews needs the view fields bound first.
 */
package com.alnedex.hmreader.app.search.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.article.presenter.PrefetchLoader;
import com.alnedex.hmreader.app.article.view.ArticleLoadListener;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.mine.presenter.BookLoader;
import com.alnedex.hmreader.app.mine.view.BookLoadListener;
import com.alnedex.hmreader.app.search.adapter.SearchArticleAdapter;
import com.alnedex.hmreader.app.search.adapter.SearchBookAdapter;
import com.alnedex.hmreader.app.search.adapter.SearchSuggestAdapter;
import com.alnedex.hmreader.app.search.bean.HotKeyInfo;
import com.alnedex.hmreader.app.search.bean.SuggestInfo;
import com.alnedex.hmreader.app.search.presenter.HotKeyLoader;
import com.alnedex.hmreader.app.search.presenter.SuggestLoader;
import com.alnedex.hmreader.app.search.view.HotKeyLoadListener;
import com.alnedex.hmreader.app.search.view.SuggestLoadListener;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.config.SearchConfig;
import com.alnedex.hmreader.common.util.StatLogger;
import com.alnedex.hmreader.common.widget.FlowLayout;
import com.alnedex.hmreader.common.widget.SearchListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 搜索主页面
 */
public class SearchBaseActivity extends BaseActivity implements TextView.OnEditorActionListener, HotKeyLoadListener,
    BookLoadListener, ArticleLoadListener, SuggestLoadListener
{
  SearchBookAdapter             bookAdapter;
  SearchArticleAdapter          articleAdapter;
  SearchSuggestAdapter          suggestAdapter;
  List<Book>                    books;
  List<Article>                 articles;
  List<HotKeyInfo>              hotKeys;
  SuggestLoader                 suggestLoader;
  /**
   * Preset query read from the launching intent. When it is non-empty, setupViews puts it in the
   * input and submits at once.
   */
  String                        searchKey;
  /**
   * Passed unchanged into each result fragment the pager creates.
   */
  ActivityInfo                  activityInfo;
  HotKeyLinearLayout            hotKeyLayout;
  FlowLayout                    historyLayout;
  EditText                      searchInput;
  RelativeLayout                hotKeyContainer;
  RelativeLayout                historyContainer;
  RelativeLayout                bookResultContainer;
  RelativeLayout                articleResultContainer;
  RelativeLayout                suggestContainer;

  SearchListView   bookList;
  SearchListView  articleList;
  SearchListView        suggestList;

  TabLayout           tabLayout;

  ViewPager            viewPager;

  /**
   * Both starters open SearchActivity_, which binds the view fields and then calls setupViews.
   */
  public static void startSearch(Context context)
  {
    Intent intent = new Intent();
    intent.setClass(context, SearchActivity_.class);
    context.startActivity(intent);
  }

  /**
   * key and activityInfo go in as the extras SearchActivity_ reads back. A null or empty key only
   * opens the screen without searching.
   */
  public static void startSearchWithKey(Context context, String key, ActivityInfo activityInfo)
  {
    Intent intent = new Intent();
    intent.setClass(context, SearchActivity_.class);
    intent.putExtra("activityInfo", activityInfo);
    intent.putExtra("key", key);
    context.startActivity(intent);
  }

  /**
   * The preset search runs last, once history is drawn and the pager adapter is set, so
   * submitSearch finds every view ready.
   */
  public void setupViews()
  {
    new HotKeyLoader(this).load();
    new BookLoader(this).load();
    new PrefetchLoader(this).load();

    searchInput.addTextChangedListener(textWatcher);
    searchInput.setOnEditorActionListener(this);

    suggestLoader = new SuggestLoader(this);

    loadHistory();

    // Keeps one neighbouring page alive. With two pages, that holds both fragments so
    // showResultPages can reach them.
    viewPager.setOffscreenPageLimit(1);
    pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);

    // Without tabs the adapter reports a single page, so only the book results page exists.
    if (SearchConfig.isTabEnabled())
    {
      tabLayout.setupWithViewPager(viewPager);
    }
    else
    {
      tabLayout.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(searchKey))
    {
      searchInput.setText(searchKey);
      submitSearch();
    }
  }

  public void clearAndFocusInput()
  {
    searchInput.setText("");
    // ShowKeyboardTask is a TimerTask and therefore a Runnable, so the handler runs it 100 ms
    // after the text is cleared.
    handler.postDelayed(new ShowKeyboardTask(this), 100);
  }

  public void closeSearch()
  {
    this.finish();
  }

  public void toggleBookMore()
  {
    // Toggles the adapter between states 1 and 0 and relabels the more button. State 1, the one
    // showBookResults starts with, pairs with the search_more label, and any other state flips to
    // 0 with search_up. Nothing happens before the first book result.
    if (bookAdapter!=null)
    {
      if (bookAdapter.getState()==0)
      {
        bookAdapter.setState(1);
        ((TextView) findViewById(R.id.search_book_more)).setText(R.string.search_more);
      }
      else
      {
        ((TextView) findViewById(R.id.search_book_more)).setText(R.string.search_up);
        bookAdapter.setState(0);
      }
      bookAdapter.notifyDataSetChanged();
    }
  }

  public void toggleArticleMore()
  {
    // The same two-state toggle as toggleBookMore, applied to the article list and its more
    // button.
    if (articleAdapter!=null)
    {
      if (articleAdapter.getState()==0)
      {
        articleAdapter.setState(1);
        ((TextView) findViewById(R.id.search_article_more)).setText(R.string.search_more);
      }
      else
      {
        ((TextView) findViewById(R.id.search_article_more)).setText(R.string.search_up);
        articleAdapter.setState(0);
      }
      articleAdapter.notifyDataSetChanged();
    }
  }

  public void refreshHotKeys()
  {
    // Redraws the hot keys in a random order instead of the loaded order.
    showHotKeys(true);
  }

  public void clearHistory()
  {
    // Storing an empty string makes loadHistory reset historyKeys and hide the history panel.
    searchInput.setText("");
    PreferenceUtils.getInstance().putString("search_history_key", "");
    loadHistory();
  }

  public void submitSearch()
  {
    // Whitespace-only input only raises a toast. Otherwise the untrimmed text is what reaches the
    // fragments and the history.
    if (searchInput.getText().toString().trim().equals(""))
    {
      showToast(getString(R.string.search_null_alert));
    }
    else
    {
      hideKeyboard();
      showResultPages();
      addToHistory(searchInput.getText().toString());
    }
  }

  public boolean isInHistory(String key)
  {
    boolean result = false;
    try
    {
      // split takes a regular expression. "<<<" holds no special characters, so it splits
      // literally, and a string without it yields one element holding the whole string.
      String keys[] =
              PreferenceUtils.getInstance().getString("search_history_key").split(
                      historySeparator);
      for (int i = 0; i<keys.length; i++)
      {
        if (key.equals(keys[i]))
        {
          result = true;
          return result;
        }
      }
    }
    catch (Exception e)
    {
      // Any exception, for example one from a null key, is printed and the method reports false.
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Joins history entries in the stored string. It also acts as a regular expression in split, so
   * a new value must contain no special characters.
   */
  public String   historySeparator    = "<<<";

  /**
   * In-memory copy of the stored history. loadHistory refreshes it, and addToHistory rewrites it
   * before saving.
   */
  String          historyKeys         = "";

  public void addToHistory(String key)
  {
    // Skips three cases: the separator itself, a key already stored, and a key equal to the whole
    // current string, which covers a single entry.
    if (key.equals(historySeparator) || isInHistory(key) || historyKeys.equals(key))
    {
      return;
    }
    else
    {
      if (TextUtils.isEmpty(historyKeys))
      {
        historyKeys = key;
      }
      else
      {
        // New keys go in front, so entries run newest first.
        historyKeys = key + historySeparator + historyKeys;
      }
    }
    String keys[] = historyKeys.split(historySeparator);
    // keep only the newest entries, dropping the oldest ones at the end
    if (keys.length>10)
    {
      String temp = "";
      // Trace with 11 entries: keys.length-11 is 0, so nothing is skipped. Indices 0 to 9 are
      // appended, each with a trailing separator, and index 10, the oldest, is never appended.
      // historyKeys becomes ten entries ending in "<<<", and split later drops the empty trailing
      // piece.
      for (int i = 0; i<keys.length; i++)
      {
        if (i<keys.length-11)
        {
          continue;
        }
        else
        {
          if (temp.equals(""))
          {
            temp = keys[i] + historySeparator;
          }
          else if (i == keys.length - 1)
          {
            historyKeys = temp;
          }
          else
          {
            temp = temp + keys[i] + historySeparator;
          }
        }

      }
      historyKeys = temp;
    }
    // Saved on every accepted key, whether or not trimming happened.
    PreferenceUtils.getInstance().putString("search_history_key", historyKeys);
  }

  private void showHotKeys(boolean shuffle)
  {
    // Old chips are removed first, so repeated calls never stack duplicates.
    hotKeyLayout.removeAllViews();
    if (hotKeys!=null&&hotKeys.size()!=0)
    {
      hotKeyContainer.setVisibility(View.VISIBLE);
      List<Integer> positions = new ArrayList<>();
      int index = 0;
      int size = hotKeys.size();
      // Retried draws step i back and do not count, so the loop ends after size accepted indices,
      // with each list entry shown once.
      for (int i = 0; i<hotKeys.size(); i++)
      {

        if (shuffle)
        {
          // pick a random key, drawing again for one already shown
          index = new Random().nextInt(size) % (size + 1);
          if (positions.contains(index))
          {
            i--;
            continue;
          }
          else
          {
            positions.add(index);
          }
        }
        else
        {
          index = i;
        }
        HotKeyInfo info = hotKeys.get(index);
        TextView textview = new TextView(this);
        textview.setText(info.getName());
        textview.setTextSize(14);
        textview.setGravity(Gravity.CENTER);
        int padding_vertical = CommonUtils.dp2px(this, 2);
        int padding_horizontal = CommonUtils.dp2px(this, 6);
        textview.setPadding(padding_horizontal, padding_vertical,
                padding_horizontal, padding_vertical);
        textview.setBackgroundResource(R.drawable.hot_key_shape);
        // Source "0" gets the red colour, and every other source gets gray.
        if ("0".equals(info.getSource()))
        {
          textview.setTextColor(getResources()
                  .getColor(R.color.search_hot_red));
        }
        else
        {
          textview.setTextColor(getResources().getColor(R.color.gray_6));
        }
        // The tag carries the name that HotKeyClickListener copies into the input before
        // submitting.
        textview.setTag(info.getName() + "");
        textview.setOnClickListener(new HotKeyClickListener(this));
        hotKeyLayout.addView(textview);
        hotKeyLayout.setItemSpacing(CommonUtils.dp2px(this, 15),
                CommonUtils.dp2px(this, 15));
      }
    }
    else
    {
      hotKeyContainer.setVisibility(View.GONE);
    }

  }

  public void loadHistory()
  {
    historyLayout.removeAllViews();
    // historyKeys is replaced by the stored value here, which keeps the field and the preference
    // in step.
    historyKeys = PreferenceUtils.getInstance().getString("search_history_key");
    if (TextUtils.isEmpty(historyKeys))
    {
      historyContainer.setVisibility(View.GONE);
    }
    else
    {
      historyContainer.setVisibility(View.VISIBLE);

      // Each entry, newest first, becomes a chip whose tag HistoryKeyClickListener copies into the
      // input.
      String keys[] = historyKeys.contains(historySeparator) ? historyKeys.split(historySeparator) : new String[] { historyKeys };
      for (String key : keys)
      {
        TextView textview = new TextView(this);
        textview.setText(key);
        textview.setTextSize(14);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = CommonUtils.dp2px(this, 0);
        params.rightMargin = CommonUtils.dp2px(this, 15);
        params.topMargin = CommonUtils.dp2px(this, 0);
        params.bottomMargin = CommonUtils.dp2px(this, 15);
        textview.setLayoutParams(params);
        textview.setGravity(Gravity.CENTER);
        int padding_vertical = CommonUtils.dp2px(this, 2);
        int padding_horizontal = CommonUtils.dp2px(this, 6);
        textview.setPadding(padding_horizontal, padding_vertical,
                padding_horizontal, padding_vertical);
        textview.setBackgroundResource(R.drawable.hot_key_shape);
        textview.setTextColor(getResources().getColor(R.color.gray_6));
        textview.setTag(key + "");
        textview.setOnClickListener(new HistoryKeyClickListener(this));
        historyLayout.addView(textview);
      }

    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    // event is null for an IME action button, and an Enter key sends ACTION_DOWN then ACTION_UP,
    // so accepting null or ACTION_DOWN submits once per press. Returning true consumes every
    // action.
    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
    {
      submitSearch();
    }
    return true;
  }

  public void showBookResults(List<Book> books)
  {
    // A fresh adapter per call takes the current input text as the query and starts in state 1.
    bookAdapter =
            new SearchBookAdapter(this, books, R.layout.search_shelf_book_list_item,
                    "" + searchInput.getText().toString());
    bookAdapter.setState(1);
    bookList.setAdapter(bookAdapter);
    // The list view is reused across calls, so the footer is added only the first time.
    if (bookList.getFooterViewsCount() == 0)
    {
      View foot_view = LayoutInflater.from(context).inflate(R.layout.foot_view, null, false);
      bookList.addFooterView(foot_view);
    }
  }

  @Override
  public void onResume()
  {
    // Refreshes article rows before the base resume runs, then logs the page path.
    if (articleAdapter != null)
    {
      articleAdapter.notifyDataSetChanged();
    }
    super.onResume();
    StatLogger.logPathStatus(getPagePath());
  }

  public void showArticleResults(List<Article> articles)
  {
    articleAdapter =
            new SearchArticleAdapter(this, articles, R.layout.search_article_list_item,
                    "" + searchInput.getText().toString());
    articleAdapter.setState(1);
    articleList.setAdapter(articleAdapter);
    if (articleList.getFooterViewsCount() == 0)
    {
      View foot_view = LayoutInflater.from(context).inflate(R.layout.foot_view, null, false);
      articleList.addFooterView(foot_view);
    }
  }

  public boolean hasBookResults    = false;
  public boolean hasArticleResults = false;
  public boolean hasSuggestResults = false;

  public List<Book> filterBooks(String searchKey)
  {
    System.out.println("---searchKey----------" + searchKey);
    List<Book> filteredBooks = new ArrayList<Book>();
    // Case-sensitive substring match on name or author. A null or empty book list, or an empty
    // key, gives no results.
    if (books!=null&&books.size()>0&&!"".equals(searchKey))
    {
      for (int i = 0; i<books.size(); i++)
      {
        if (books.get(i).getName().contains(searchKey)
                || books.get(i).getAuthor().contains(searchKey))
        {
          filteredBooks.add(books.get(i));
        }
      }
    }
    // A hit hides history and hot keys and shows the book panel. A miss only hides the book panel
    // and leaves the defaults to restoreDefaultView.
    if (filteredBooks.size() > 0)
    {
      hasBookResults = true;
      hotKeyContainer.setVisibility(View.GONE);
      historyContainer.setVisibility(View.GONE);
      bookResultContainer.setVisibility(View.VISIBLE);
      showBookResults(filteredBooks);
    }
    else
    {
      hasBookResults = false;
      bookResultContainer.setVisibility(View.GONE);
    }
    return filteredBooks;
  }

  public List<Article> filterArticles(String searchKey)
  {
    System.out.println("---searchKey----------" + searchKey);
    List<Article> filterdArticles = new ArrayList<Article>();
    // Matches article titles only and otherwise works like filterBooks.
    if (articles!=null&&articles.size()>0&&!"".equals(searchKey))
    {
      for (int i = 0; i<articles.size(); i++)
      {
        if (articles.get(i).getTitle().contains(searchKey))
        {
          filterdArticles.add(articles.get(i));
        }
      }
    }
    if (filterdArticles.size() > 0)
    {
      hasArticleResults = true;
      hotKeyContainer.setVisibility(View.GONE);
      historyContainer.setVisibility(View.GONE);
      articleResultContainer.setVisibility(View.VISIBLE);
      showArticleResults(filterdArticles);
    }
    else
    {
      hasArticleResults = false;
      articleResultContainer.setVisibility(View.GONE);
    }
    return filterdArticles;
  }

  /**
   * Given to the suggestion adapter, whose picks arrive as what=1 messages, and also used to post
   * the delayed keyboard task.
   */
  public Handler handler = new SearchHandler(this);

  public void showSuggestions(List<SuggestInfo> suggestions)
  {
    List<SuggestInfo> matchSuggestions = new ArrayList<>();
    // A suggestion is kept only if it contains the current input text, so a reply for older text
    // that no longer matches shows nothing.
    if (suggestions!=null&&suggestions.size()!=0
            &&!"".equals(searchInput.getText().toString()))
    {
      for (int i = 0; i<suggestions.size(); i++)
      {
        if (suggestions.get(i).getKeyword().contains(searchInput.getText().toString()))
        {
          matchSuggestions.add(suggestions.get(i));
        }
      }
    }
    if (matchSuggestions.size() > 0)
    {
      hasSuggestResults = true;
      hotKeyContainer.setVisibility(View.GONE);
      historyContainer.setVisibility(View.GONE);
      suggestContainer.setVisibility(View.VISIBLE);
      suggestAdapter =
              new SearchSuggestAdapter(this, matchSuggestions, R.layout.search_suggest_list_item,
                      "" + searchInput.getText().toString(), handler);
      suggestList.setAdapter(suggestAdapter);
    }
    else
    {
      hasSuggestResults = false;
      suggestContainer.setVisibility(View.GONE);
      // Restores history and hot keys only if no book or article results are showing either.
      restoreDefaultView();
    }
  }

  public void restoreDefaultView()
  {
    if (!hasSuggestResults&&!hasArticleResults&&!hasBookResults)
    {
      loadHistory();
      // Hot keys come back in loaded order, not shuffled.
      showHotKeys(false);
    }
  }
  
  SearchPagerAdapter  pagerAdapter;

  /**
   * Every page that getItem creates is appended here.
   */
  private List<Fragment>    fragments = new ArrayList<>();

  public void showResultPages()
  {
    // Hides all five panels, shows the pager, and hands the current input to each
    // SearchResultFragment. Exceptions are printed and swallowed.
    hotKeyContainer.setVisibility(View.GONE);
    historyContainer.setVisibility(View.GONE);
    bookResultContainer.setVisibility(View.GONE);
    articleResultContainer.setVisibility(View.GONE);
    suggestContainer.setVisibility(View.GONE);
    if (SearchConfig.isTabEnabled())
    {
      tabLayout.setVisibility(View.VISIBLE);
    }
    viewPager.setVisibility(View.VISIBLE);
    try
    {
      // the pages the fragment manager holds, also those it restored without getItem
      for (Fragment page : getSupportFragmentManager().getFragments())
      {
        if (page instanceof SearchResultFragment)
        {
          ((SearchResultFragment<?>) page).search(searchInput.getText().toString());
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected String pageName()
  {
    return "PAGE_BOOK_SEARCH";
  }

  TextWatcher textWatcher = new SearchTextWatcher(this);

  /**
   * SearchHandler clears this just before putting a chosen suggestion into the input.
   */
  public boolean    searchOnInput = true;

  @Override
  protected String title()
  {
    return getString(R.string.search);
  }

  public void hideTabs()
  {
      tabLayout.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
  }

  @Override
  public void onHotKeysLoaded(List<HotKeyInfo> hotKeys)
  {
    // Stored for later reshuffles and drawn at once in loaded order.
    this.hotKeys = hotKeys;
    showHotKeys(false);
  }

  @Override
  public void onBookLoadStart()
  {

  }

  @Override
  public void onBooksLoaded(List<Book> books)
  {
    // Only stored here. filterBooks searches this list later, so book matches stay empty until it
    // arrives.
    this.books = books;
  }

  @Override
  public void onBooksEmpty()
  {

  }

  @Override
  public void onBookLoadFailed()
  {

  }

  @Override
  public void onArticleLoadStart()
  {

  }

  @Override
  public void onArticlesLoaded(List<Article> articles)
  {
    // Only stored here. filterArticles searches this list later.
    this.articles = articles;
  }

  @Override
  public void onArticleLoadFailed()
  {

  }

  @Override
  public void onArticleLoadEmpty()
  {

  }

  @Override
  public void onSuggestionsLoaded(List<SuggestInfo> suggestInfos)
  {
    // showSuggestions clears this flag again if none of the suggestions contains the current
    // input.
    hasSuggestResults = true;
    showSuggestions(suggestInfos);
  }

  @Override
  public void onSuggestionsEmpty()
  {
    hasSuggestResults = false;
    // Defaults are restored before the suggestion panel is hidden. The call does nothing while
    // book or article results remain.
    restoreDefaultView();
    suggestContainer.setVisibility(View.GONE);
  }

  @Override
  public void onSuggestionsFailed()
  {

  }

  private  class SearchPagerAdapter extends FragmentPagerAdapter {

    SearchPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position)
    {
      BaseFragment fragment = null;
      switch (position)
      {
      case 0:
        fragment =
            SearchBookFragment.newInstance(searchInput.getText().toString(),
                activityInfo);
        break;
      case 1:
        fragment =
            SearchArticleFragment.newInstance(searchInput.getText().toString(),
                activityInfo);
        break;
      }
      fragments.add(fragment);
      return fragment;
    }

    @Override
    public int getCount()
    {
      // Two pages with tabs and one without, matching the tab visibility chosen in setupViews.
      return SearchConfig.isTabEnabled() ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
      // Titles only appear when setupViews has linked the tabs to the pager.
      String title = "";
      switch (position)
      {
      case 0:
        title = getString(R.string.author_book_tab);
        break;
      case 1:
        title = getString(R.string.author_article_tab);
        break;
      }
      return title;
    }

  }

}
