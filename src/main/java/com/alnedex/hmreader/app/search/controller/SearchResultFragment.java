package com.alnedex.hmreader.app.search.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.base.LoadListener;

import java.util.List;

/**
 * A page of the search results: what the server finds for the key, or a word that it found none
 * or could not be asked. It searches the key it was made with once its view is there, and then
 * each key the screen hands it.
 */
public abstract class SearchResultFragment<T> extends BaseFragment implements LoadListener<T>
{
  String key;
  ListView resultList;
  TextView message;

  /** The page for the key; a book found opens with the activity of the screen's intent. */
  static <F extends SearchResultFragment<?>> F withArguments(F fragment, String key)
  {
    Bundle arguments = new Bundle();
    arguments.putString("key", key);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    key = getArguments().getString("key");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_search_result, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    resultList = (ListView) view.findViewById(R.id.search_result_list);
    message = (TextView) view.findViewById(R.id.search_result_message);
    if (!TextUtils.isEmpty(key))
    {
      search(key);
    }
  }

  public void search(String key)
  {
    this.key = key;
    if (getView() != null)
    {
      request(key);
    }
  }

  /** Asks the server for what matches the key. */
  abstract void request(String key);

  abstract ListAdapter createAdapter(List<T> items);

  @Override
  public void onLoadStart()
  {
    resultList.setAdapter(null);
    message.setVisibility(View.GONE);
    showLoadingView();
  }

  @Override
  public void onLoadSuccess(List<T> items)
  {
    hideLoadingView();
    resultList.setAdapter(createAdapter(items));
  }

  @Override
  public void onLoadEmpty()
  {
    showMessage(getString(R.string.search_empty));
  }

  @Override
  public void onLoadFailed(String error)
  {
    showMessage(getString(R.string.search_failed));
  }

  private void showMessage(String text)
  {
    hideLoadingView();
    message.setText(text);
    message.setVisibility(View.VISIBLE);
  }
}
