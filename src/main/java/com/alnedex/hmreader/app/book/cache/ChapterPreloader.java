package com.alnedex.hmreader.app.book.cache;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterOrderer;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.ChapterCacheManager;

import java.util.List;

/**
 * Fetches a book's coming chapters into the chapter cache while the reader shows the current one,
 * so that paging on finds them at once. Unpaid chapters are left out; held ones are fetched again
 * only when refresh is set.
 */
public class ChapterPreloader {

    private final Book book;
    private final boolean refresh;

    public ChapterPreloader(Book book, boolean refresh) {
        this.book = book;
        this.refresh = refresh;
    }

    public void preload(List<TextChapterInfo> chapters) {
        for (TextChapterInfo chapter : chapters) {
            if (chapter != null && !chapter.isUnpaid()
                    && (refresh || !ChapterCacheManager.getInstance().isChapterCached(book.getBookId(), chapter.getChapterId()))) {
                ChapterOrderer.getInstance(HMApp.getApp()).preload(book.getBookId(), chapter.getChapterId());
            }
        }
    }
}
