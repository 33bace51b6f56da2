/*
 * Runs one load of the articles stored on the device: load() reports the start, reads the list
 * through ArticleDao inside a CommonExecutor task, then posts one outcome back through Dispatch. A
 * call ends in one of three outcomes: failed, empty or loaded.
 */
package com.alnedex.hmreader.app.article.presenter;

import android.database.SQLException;

import com.alnedex.hmreader.app.article.view.ArticleLoadListener;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.db.ArticleDao;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.util.handler.Dispatch;

import java.util.List;

/**
 * Reads the articles kept on the device off the UI thread and hands them to the listener on it.
 */
public class PrefetchLoader {

    private final ArticleLoadListener listener;

    public PrefetchLoader(ArticleLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Called before the task is queued, so the start callback comes before any outcome.
        listener.onArticleLoadStart();
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when getArticles throws SQLException, which is how a failed read
                // reaches the failure branch below.
                List<Article> read = null;
                try {
                    read = ArticleDao.getInstance().getArticles();
                } catch (SQLException e) {
                    // reported as a failed load below
                }
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals, and read is reassigned.
                final List<Article> articles = read;
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list counts as a failure, kept apart from an empty list, which
                        // means the read worked but found nothing.
                        if (articles == null) {
                            listener.onArticleLoadFailed();
                        } else if (articles.isEmpty()) {
                            listener.onArticleLoadEmpty();
                        } else {
                            listener.onArticlesLoaded(articles);
                        }
                    }
                });
            }
        });
    }
}
