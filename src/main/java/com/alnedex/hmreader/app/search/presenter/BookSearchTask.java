/*
 * Starts book searches through a SearchRequester created with the task. It passes a callback built
 * by BaseLoadTask, which was handed the load listener.
 */
package com.alnedex.hmreader.app.search.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.search.model.SearchRequester;
import com.alnedex.hmreader.common.base.BaseLoadTask;
import com.alnedex.hmreader.common.base.LoadListener;

import java.util.List;

public class BookSearchTask extends BaseLoadTask<Book> {

    private SearchRequester searcher;

    public BookSearchTask(LoadListener<Book> loadListener) {
        super(loadListener);
        searcher = new SearchRequester();
    }

    @Override
    protected ActionCallback<List<Book>> createCallback() {
        return super.createCallback();
    }

    /**
     * Each call builds a fresh callback. The createCallback override returns the base callback
     * unchanged.
     */
    public void search(String key, String sourceId, String type) {
        searcher.searchBooks(key, sourceId, type, createCallback());
    }

}
