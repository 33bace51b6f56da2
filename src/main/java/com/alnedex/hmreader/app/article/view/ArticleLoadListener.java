package com.alnedex.hmreader.app.article.view;

import com.alnedex.hmreader.app.bean.Article;

import java.util.List;

/**
 * The articles kept on the device as PrefetchLoader reads them.
 */
public interface ArticleLoadListener {

    void onArticleLoadStart();

    void onArticlesLoaded(List<Article> articles);

    void onArticleLoadFailed();

    void onArticleLoadEmpty();
}
