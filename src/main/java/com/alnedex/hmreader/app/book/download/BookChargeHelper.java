package com.alnedex.hmreader.app.book.download;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterOrderer;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.ChapterCacheManager;
import com.alnedex.hmreader.common.manager.PurchaseRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A book's bought chapters: the local record of a purchase, and their download into the chapter
 * cache, one after the other (those already cached are counted at once). The server gives a
 * charged chapter's text only once this device has ordered it; one without its text stops the
 * download as failed.
 */
public class BookChargeHelper {

    private static final Map<String, DownloadProgressListener> listeners = new HashMap<>();

    /** The listener that hears each download of the book, besides the one that starts it. */
    public static void registerDownloadListener(Book book, DownloadProgressListener listener) {
        listeners.put(book.getBookId(), listener);
    }

    /** count chapters from startChapterId, by id. */
    public static void downloadChapters(String bookId, int startChapterId, int count, DownloadProgressListener listener) {
        Set<DownloadProgressListener> told = new LinkedHashSet<>();
        if (listener != null) {
            told.add(listener);
        }
        if (listeners.get(bookId) != null) {
            told.add(listeners.get(bookId));
        }
        for (DownloadProgressListener each : told) {
            each.onDownloadStart(count);
        }
        download(bookId, startChapterId, count, 0, told);
    }

    private static void download(final String bookId, final int startChapterId, final int count, final int done,
            final Set<DownloadProgressListener> told) {
        if (done == count) {
            for (DownloadProgressListener each : told) {
                each.onDownloadComplete();
            }
            return;
        }
        final int chapterId = startChapterId + done;
        if (ChapterCacheManager.getInstance().isChapterCached(bookId, chapterId)) {
            progress(bookId, startChapterId, count, done, chapterId, told);
            return;
        }
        ChapterOrderer.getInstance(HMApp.getApp()).fetch(bookId, chapterId, new ActionCallback<TextChapter>() {
            @Override
            public void onResponse(TextChapter chapter) {
                if (chapter.htmlText() == null) {
                    onFailure(new IflyException("unpaid", "章节未购买"));
                } else {
                    progress(bookId, startChapterId, count, done, chapterId, told);
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                for (DownloadProgressListener each : told) {
                    each.onDownloadError(exception);
                    each.onDownloadFailed();
                }
            }
        });
    }

    private static void progress(String bookId, int startChapterId, int count, int done, int chapterId,
            Set<DownloadProgressListener> told) {
        for (DownloadProgressListener each : told) {
            each.onDownloadProgress(bookId, count, done + 1, chapterId, count);
        }
        download(bookId, startChapterId, count, done + 1, told);
    }

    /** Records count chapters from startChapterId as bought by the current user; then runs done, if any. */
    public static void recordCharge(String bookId, int startChapterId, int count, Runnable done) {
        PurchaseRecordManager.getInstance().addRecord(AppConfigUtil.account, bookId, startChapterId, count);
        if (done != null) {
            done.run();
        }
    }
}
