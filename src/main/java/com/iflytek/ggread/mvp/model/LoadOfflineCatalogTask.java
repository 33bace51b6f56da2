/*
 * Builds a Catalog from the chapter list that BookDownloadManager holds for a book, for use when
 * there is no network. The list is read in doInBackground. The callback then gets onStart before
 * that work, and onResponse or onFailure followed by onFinish after it, on Android's main thread.
 */
package com.iflytek.ggread.mvp.model;

import android.content.Context;
import android.os.AsyncTask;

import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ChapterInfo;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

import java.util.ArrayList;
import java.util.List;

class LoadOfflineCatalogTask extends AsyncTask<Void, Void, Catalog> {

    private Context context;
    private String bookId;
    private RequestJSONCallback<Catalog> callback;

    public LoadOfflineCatalogTask(BookModel model, Context context, String bookId, RequestJSONCallback<Catalog> callback) {
        this.context = context;
        this.bookId = bookId;
        this.callback = callback;
    }

    /**
     * Only chapter names are copied, so the offline catalog holds no ids, pages or free and
     * ordered flags.
     */
    @Override
    protected Catalog doInBackground(Void... params) {
        BookDownloadManager manager = BookDownloadManager.getInstance(context);
        List<ChapterInfo> cachedChapters = manager.getCatalogList(bookId);

        Catalog catalog = new Catalog();

        List<Chapter> localChapters = new ArrayList<>();
        if (cachedChapters != null) {
            Chapter chapter;
            for (ChapterInfo cachedChapter : cachedChapters) {
                chapter = new Chapter();
                chapter.setBookId(bookId);
                // Chapters are numbered from 1 by list position, so the third entry gets index 3.
                // indexOf returns the first equal entry, so equal entries share one number.
                chapter.setIndex(cachedChapters.indexOf(cachedChapter) + 1);
                chapter.setName(cachedChapter.getName());
                localChapters.add(chapter);
            }
        }
        catalog.setChapters(localChapters);

        return catalog;
    }

    @Override
    protected void onPostExecute(Catalog catalog) {
        super.onPostExecute(catalog);
        if (callback != null) {
            // A null or empty cached list both reach this check as an empty catalog and are
            // reported as a failure.
            if (catalog.getChapters().isEmpty()) {
                callback.onFailure(new GuGuException("content is empty"));
            } else {
                callback.onResponse(catalog);
            }
            // onFinish follows both outcomes. With a null callback, nothing is reported at all.
            callback.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onStart runs on the main thread before doInBackground begins.
        if (callback != null) {
            callback.onStart();
        }
    }
}
