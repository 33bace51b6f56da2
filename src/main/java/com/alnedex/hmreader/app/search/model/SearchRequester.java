/*
 * Both searches share one GET request built in search, differing only in the URL and in the Gson
 * type the JSON reply is parsed into, which is why each public method passes its own TypeToken.
 */
package com.alnedex.hmreader.app.search.model;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Asks the server for the books or the articles that match a key.
 */
public class SearchRequester {

    public void searchBooks(String key, String sourceId, String type, ActionCallback<List<Book>> callback) {
        // The anonymous TypeToken subclass keeps the generic List<Book> type, which a plain class
        // literal would lose to erasure.
        search(UrlConfig.getSearchBooksUrl(), key, sourceId, type, new TypeToken<List<Book>>() {}.getType(), callback);
    }

    public void searchArticles(String key, String sourceId, String type, ActionCallback<List<Article>> callback) {
        search(UrlConfig.getSearchArticlesUrl(), key, sourceId, type, new TypeToken<List<Article>>() {}.getType(), callback);
    }

    private void search(String url, String key, String sourceId, String type, Type resultType, ActionCallback<?> callback) {
        // The request is only queued and this returns at once; the callback gets the parsed list
        // or the failure later.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(url).addParams("key", key).addParams("sourceId", sourceId)
                .addParams("type", type).type(resultType).callback(callback));
    }
}
