/*
 * Binds each found article to a row of the given layout and marks the search key inside both the
 * title and the author text through the parent's highlight, using the context and key the parent
 * keeps.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.adapter.ViewHolder;

import java.util.List;

/**
 * Articles found for a key: title and author.
 */
public class SearchArticleAdapter extends SearchResultAdapter<Article> {

    public SearchArticleAdapter(Context context, List<Article> articles, int layoutId, String key) {
        super(context, articles, layoutId, key);
    }

    @Override
    public void convert(ViewHolder holder, Article article, int position) {
        ((TextView) holder.getView(R.id.search_article_title)).setText(highlight(context, article.getTitle(), key));
        ((TextView) holder.getView(R.id.search_article_author)).setText(highlight(context, article.getAuthor(), key));
    }
}
