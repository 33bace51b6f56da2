/*
 * Handles a ChapterLoader's catalog, chapter, failure and purchase events for a BookReadActivity.
 * Each callback first compares the reporting loader with owner.chapterLoader, so events from a
 * loader the activity has since replaced do no further work; a stale chapter event only shows a
 * toast. Loaded chapters and failures are posted to the UI thread as ChapterLoadedRunnable and
 * QueryFailedRunnable, which reach the activity through this object's owner field.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

class BookOpenCallback implements ChapterLoader.ChapterLoadListener {

    final BookReadActivity owner;

    BookOpenCallback(BookReadActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCatalogLoaded(ChapterLoader loader, boolean success, List<TextChapterInfo> chapters, IflyException error) {
        // Loading is dismissed before the stale-loader check, so even a replaced loader's catalog
        // result closes it.
        owner.dismissLoading();
        if (loader != owner.chapterLoader) {
            return;
        }
        // A null or empty list fails the same way as success being false; a null error appears as
        // "null" in the logged text.
        if (!success || !ListUtils.isNotEmpty(chapters)) {
            owner.showToastById(R.string.network_not_available);
            String egMsg = "查询书籍目录失败[bookid=" + owner.book.getBookId() + "], " + error;
            ExceptionHandler.logException("error.screen.blank", new Exception(egMsg));
            owner.playerControlView.hideLoading();
            owner.playerControlView.resetPlayState();
            return;
        }
        owner.chapterInfos = chapters;
        owner.playerControlView.setCatalogInfo(owner.chapterInfos);
        // chapterIndex is one-based text: "3" selects catalog item 2, while an unparsable value
        // gives -1, then index -2, and returns without updating the title or progress.
        int chapterNum = NumberUtils.parseInt(owner.chapterIndex, -1);
        int index = chapterNum - 1;
        if (index < 0) {
            return;
        }
        TextChapterInfo chapterInfo = ListUtils.getItem(owner.chapterInfos, index);
        if (chapterInfo == null) {
            return;
        }
        owner.showChapterInfoName(chapterInfo);
        owner.updateChapterProgress(owner.chapterInfos, chapterNum);
    }

    @Override
    public void onChapterLoaded(ChapterLoader loader, TextChapter textChapter) {
        if (loader != owner.chapterLoader) {
            owner.showToastById(R.string.network_not_available);
        } else {
            owner.bookView.post(new ChapterLoadedRunnable(this, textChapter));
        }
    }

    @Override
    public void onChapterFailed(ChapterLoader loader, IflyException error) {
        if (loader != owner.chapterLoader) {
            return;
        }
        // Failures surface 500 ms later on the UI thread.
        Dispatch.getInstance().postDelayedByUIThread(new QueryFailedRunnable(this, error), 500);
    }

    @Override
    public void onBuyBook(ChapterLoader loader, Book book, TextChapter textChapter, int chapterIndex, List<TextChapterInfo> chapterInfos, ChapterLoader.ChapterPayListener payListener) {
        if (loader != owner.chapterLoader) {
            return;
        }
        owner.bookView.setLoading(false);
        owner.playerControlView.hideLoading();
        // A readType of 1 becomes the boolean argument of buyChapter.
        owner.buyChapter(textChapter, chapterIndex, owner.readType == 1, payListener, "onBuyBook");
    }
}
