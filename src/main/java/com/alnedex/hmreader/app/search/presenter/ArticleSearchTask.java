/*
 * Starts article searches through a SearchRequester created with the task. It passes a callback
 * built by BaseLoadTask, which was handed the load listener.
 */
package com.alnedex.hmreader.app.search.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.search.model.SearchRequester;
import com.alnedex.hmreader.common.base.BaseLoadTask;
import com.alnedex.hmreader.common.base.LoadListener;

import java.util.List;

public class ArticleSearchTask extends BaseLoadTask<Article> {

    private SearchRequester searcher;

    public ArticleSearchTask(LoadListener<Article> loadListener) {
        super(loadListener);
        this.searcher = new SearchRequester();
    }

    @Override
    protected ActionCallback<List<Article>> createCallback() {
        return super.createCallback();
    }

    /**
     * Each call builds a fresh callback. The createCallback override returns the base callback
     * unchanged.
     */
    public void search(String key, String sourceId, String type) {
        searcher.searchArticles(key, sourceId, type, createCallback());
    }

}
