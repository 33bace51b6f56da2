package com.alnedex.hmreader.app.book.loader;

import android.content.Context;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.alnedex.hmreader.common.db.BookChapterManager;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

/**
 * Opens a book's text for the reader screen: its catalog from the server (kept in
 * BookChapterManager; the kept one serves when the server cannot be reached), then the chapter of
 * the given 1-based index (the first one for none) through ChapterOrderer. An unpaid chapter is
 * handed on to be bought; once it is, it is shown.
 */
public class ChapterLoader {

    public interface ChapterLoadListener {
        void onCatalogLoaded(ChapterLoader loader, boolean success, List<TextChapterInfo> chapters, IflyException error);

        void onChapterLoaded(ChapterLoader loader, TextChapter chapter);

        void onChapterFailed(ChapterLoader loader, IflyException error);

        void onBuyBook(ChapterLoader loader, Book book, TextChapter chapter, int chapterIndex, List<TextChapterInfo> chapters, ChapterPayListener payListener);
    }

    /** The steps of a chapter's purchase. */
    public interface PayCallback {
        void onPayStart();

        void onPaySuccess(TextChapter chapter, OrderChapterInfo orderInfo);

        void onPayFailure(IflyException e);

        void onPayEnd();
    }

    /**
     * A purchase's listener. The purchase tells its steps as the PayCallback's (a failed order as
     * onPayError); a listener may take them instead as onStart, onSuccess, onFailure and onFinish.
     */
    public interface ChapterPayListener extends PayCallback {
        default void onStart() {
        }

        default void onSuccess(TextChapter chapter, OrderChapterInfo orderInfo) {
        }

        default void onFailure(IflyException e) {
        }

        default void onFinish() {
        }

        @Override
        default void onPayStart() {
            onStart();
        }

        @Override
        default void onPaySuccess(TextChapter chapter, OrderChapterInfo orderInfo) {
            onSuccess(chapter, orderInfo);
        }

        @Override
        default void onPayFailure(IflyException e) {
            onFailure(e);
        }

        @Override
        default void onPayEnd() {
            onFinish();
        }

        default void onPayError(IflyException e) {
            onPayFailure(e);
        }
    }

    private final Context context;
    private ChapterLoadListener listener;

    public ChapterLoader(Context context) {
        this.context = context;
    }

    public ChapterLoader setLoadCallback(ChapterLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public void loadTextChapter(final Book book, final String chapterIndex) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getChapterListUrl())
                .addParams("bookId", book.getBookId()).addParams("deviceId", IflyHelper.getDeviceId(context))
                .type(new TypeToken<List<TextChapterInfo>>() {
                }.getType()).callback(new ActionCallback<List<TextChapterInfo>>() {
                    @Override
                    public void onResponse(List<TextChapterInfo> chapters) {
                        if (ListUtils.isNotEmpty(chapters)) {
                            BookChapterManager.getInstance().saveCatalog(book.getBookId(), book.isVt9Book(), chapters);
                        }
                        openChapter(book, chapterIndex, chapters, null);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        openChapter(book, chapterIndex, BookChapterManager.getInstance().getCatalog(book.getBookId(), book.isVt9Book()), exception);
                    }
                }));
    }

    private void openChapter(final Book book, String chapterIndex, final List<TextChapterInfo> chapters, IflyException error) {
        if (ListUtils.isEmpty(chapters)) {
            IflyException failure = error != null ? error : new IflyException("empty", "no chapters");
            listener.onCatalogLoaded(this, false, chapters, failure);
            listener.onChapterFailed(this, failure);
            return;
        }
        listener.onCatalogLoaded(this, true, chapters, null);
        int index = NumberUtils.parseInt(chapterIndex, 0);
        if (ListUtils.getItem(chapters, index - 1) == null) {
            index = 1;
        }
        final int chapterNumber = index;
        TextChapterInfo info = chapters.get(index - 1);
        ChapterOrderer.getInstance(context).loadChapter(book.getBookId(), book.getContentId(), info.getChapterId(), book.isVt9Book(), "", index, new ChapterOrderer.OrderCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(TextChapter chapter) {
                listener.onChapterLoaded(ChapterLoader.this, chapter);
            }

            @Override
            public void onLoadFailure(IflyException e) {
                listener.onChapterFailed(ChapterLoader.this, e);
            }

            @Override
            public void onPayRequired(TextChapter chapter) {
                listener.onBuyBook(ChapterLoader.this, book, chapter, chapterNumber, chapters, new ChapterPayListener() {
                    @Override
                    public void onPayStart() {
                    }

                    @Override
                    public void onPaySuccess(TextChapter paid, OrderChapterInfo orderInfo) {
                        listener.onChapterLoaded(ChapterLoader.this, paid);
                    }

                    @Override
                    public void onPayFailure(IflyException e) {
                        listener.onChapterFailed(ChapterLoader.this, e);
                    }

                    @Override
                    public void onPayEnd() {
                    }
                });
            }

            @Override
            public void onPayRequiredAlt(TextChapter chapter) {
                onPayRequired(chapter);
            }

            @Override
            public void onLoadEnd() {
            }
        });
    }
}
