package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Context;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.ChapterCacheManager;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

/**
 * Loads a chapter of a book's text: from the chapter cache when this device holds it, else from
 * the server, which sends a charged chapter's text only once this device has ordered it; a chapter
 * that comes with its text is cached. An unpaid chapter is reported as needing an order. The reader
 * screen registers while it lives: the answers to its loads are dropped once it has gone.
 */
public class ChapterOrderer {

    public interface StateListener {
        void onLoadStart();

        void onLoadSuccess(TextChapter chapter);

        void onLoadFailure(IflyException e);

        void onPayRequired(TextChapter chapter);

        void onPayRequiredAlt(TextChapter chapter);

        void onLoadEnd();
    }

    public interface OrderCallback extends StateListener {
    }

    private static ChapterOrderer instance;

    private Activity host;

    public static synchronized ChapterOrderer getInstance(Context context) {
        if (instance == null) {
            instance = new ChapterOrderer();
        }
        return instance;
    }

    public static ChapterOrderer register(Activity activity) {
        ChapterOrderer orderer = getInstance(activity);
        orderer.host = activity;
        return orderer;
    }

    public void unregister(Activity activity) {
        if (host == activity) {
            host = null;
        }
    }

    public void loadChapter(String bookId, String contentId, int chapterId, boolean vt9, String extra, int chapterIndex, final StateListener listener) {
        final Activity requester = host;
        listener.onLoadStart();
        TextChapter cached = ChapterCacheManager.getInstance().getChapter(bookId, chapterId);
        if (cached != null) {
            listener.onLoadSuccess(cached);
            listener.onLoadEnd();
            return;
        }
        fetch(bookId, chapterId, new ActionCallback<TextChapter>() {
            @Override
            public void onResponse(TextChapter chapter) {
                if (requester == host) {
                    if (chapter.isUnpaid()) {
                        listener.onPayRequired(chapter);
                    } else {
                        listener.onLoadSuccess(chapter);
                    }
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                if (requester == host) {
                    listener.onLoadFailure(exception);
                }
            }

            @Override
            public void onFinish() {
                if (requester == host) {
                    listener.onLoadEnd();
                }
            }
        });
    }

    /** Fetches the chapter from the server into the cache (an unpaid one is not kept). */
    public void preload(String bookId, int chapterId) {
        fetch(bookId, chapterId, new ActionCallback<TextChapter>() {
            @Override
            public void onResponse(TextChapter chapter) {
            }

            @Override
            public void onFailure(IflyException exception) {
            }
        });
    }

    /** Fetches the chapter from the server; one that comes with its text is cached. */
    public void fetch(final String bookId, int chapterId, final ActionCallback<TextChapter> callback) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getChapterContentUrl())
                .addParams("bookId", bookId).addParams("chapterId", chapterId).addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp()))
                .type(TextChapter.class).callback(new ActionCallback<TextChapter>() {
                    @Override
                    public void onResponse(TextChapter chapter) {
                        if (chapter.htmlText() != null) {
                            ChapterCacheManager.getInstance().saveChapter(bookId, chapter);
                        }
                        callback.onResponse(chapter);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        callback.onFailure(exception);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                }));
    }
}
