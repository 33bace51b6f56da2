/*
 * Applies a loaded chapter on the UI thread. It stores the chapter as current, logs read
 * statistics for non-pay chapters and saves progress, then shows the chapter in the book view at
 * the stored offset and refreshes the bookmark icon.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.TextChapter;

class ChapterLoadedRunnable implements Runnable {

    final BookOpenCallback owner;
    final TextChapter chapter;

    ChapterLoadedRunnable(BookOpenCallback owner, TextChapter chapter) {
        this.owner = owner;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        owner.owner.bookView.setLoading(false);
        // This must come before the pay check below, which is given this field rather than the
        // local chapter.
        owner.owner.currentChapter = chapter;

        //添加阅读统计
        if (!TextChapter.isPayChapter(owner.owner.book, owner.owner.currentChapter)) {
            owner.owner.logReadStatistics();
        }
        owner.owner.updateReadProgress(owner.owner.chapterInfos, chapter, owner.owner.chapterOffset);

        owner.owner.bookView.setChapter(chapter, true);
        owner.owner.bookView.gotoPosition(chapter.getChapterId(), owner.owner.chapterOffset);
        // The icon is for the page shown, so it is looked up once the view is on it.
        owner.owner.refreshBookmarkIcon();

        if (owner.owner.readType == 1) {
            owner.owner.showFirstReadGuide();
        }
    }
}
