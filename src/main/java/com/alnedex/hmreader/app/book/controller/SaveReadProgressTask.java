/*
 * Records the reading position on the activity's book and saves it to the purchase records,
 * marking the book as being read as text.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.db.BuyRecordManager;

class SaveReadProgressTask implements Runnable {

    final TextChapter chapter;

    final BookReadActivity activity;

    SaveReadProgressTask(BookReadActivity activity, TextChapter chapter) {
        this.activity = activity;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        this.activity.book.setReadType(Book.BOOK_READ_TYPE_READ);
        // With a chapter, its index string is parsed with -1 as the default and the book view's
        // page offset is used; without one, the activity's chapterIndex is parsed with default 1
        // and its chapterOffset is used.
        if (this.chapter != null) {
            this.activity.book.setReadTextChapterId(NumberUtils.parseInt(this.chapter.getChapterIndex(), -1));
            this.activity.book.setReadTextChapterOffset(this.activity.bookView.getPageOffset());
        } else {
            this.activity.book.setReadTextChapterId(NumberUtils.parseInt(this.activity.chapterIndex, 1));
            this.activity.book.setReadTextChapterOffset(this.activity.chapterOffset);
        }
        // Last-read time is set to now and the update status cleared before saving.
        this.activity.book.setLastReadTime(System.currentTimeMillis());
        this.activity.book.setUpdateStatus(false);
        BuyRecordManager.getInstance().saveBook(this.activity.book);
    }
}
