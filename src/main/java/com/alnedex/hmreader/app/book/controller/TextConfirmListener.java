package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.PlayConfirmHelper;

import java.util.List;

/**
 * Confirmation callback for text playback. Book, lists, chapter and offset are captured at
 * construction.
 */
class TextConfirmListener implements PlayConfirmHelper.ConfirmCallback {

    final BookReadActivity owner;
    final Book book;
    final List chapters;
    final List chapterInfos;
    final TextChapter chapter;
    final int offset;

    TextConfirmListener(BookReadActivity owner, Book book, List chapters, List chapterInfos, TextChapter chapter, int offset) {
        this.owner = owner;
        this.book = book;
        this.chapters = chapters;
        this.chapterInfos = chapterInfos;
        this.chapter = chapter;
        this.offset = offset;
    }

    @Override
    public void onConfirm(boolean listenBuy) {
        // The answer is forwarded as listenBuy together with the captured offset.
        owner.playChapterFromService(book, chapters, chapterInfos, chapter, offset, listenBuy);
    }
}
