/*
 * Runs the book search for its key through BookSearchTask and lists the shelf books found with
 * SearchBookAdapter, the key marked in each row.
 */
package com.alnedex.hmreader.app.search.controller;

import android.widget.ListAdapter;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.search.adapter.SearchBookAdapter;
import com.alnedex.hmreader.app.search.presenter.BookSearchTask;

import java.util.List;

/**
 * The books tab of the search results.
 */
public class SearchBookFragment extends SearchResultFragment<Book>
{
  public static SearchBookFragment newInstance(String key, ActivityInfo activityInfo)
  {
    return withArguments(new SearchBookFragment(), key);
  }

  @Override
  void request(String key)
  {
    // Only the key is sent; the source id and type go as empty strings.
    new BookSearchTask(this).search(key, "", "");
  }

  @Override
  ListAdapter createAdapter(List<Book> books)
  {
    return new SearchBookAdapter(getActivity(), books, R.layout.search_shelf_book_list_item, key);
  }
}
