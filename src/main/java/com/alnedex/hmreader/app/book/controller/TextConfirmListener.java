/*
 * Keeps the book, catalog, audio chapters, text chapter and start offset captured when a play
 * confirmation was requested. It passes them, with the user's answer, to playChapterFromService on
 * the owning activity.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.PlayConfirmHelper;

import java.util.List;

class TextConfirmListener implements PlayConfirmHelper.ConfirmCallback {

    final BookReadActivity owner;
    final Book book;
    final List chapterInfos;
    final List audioChapters;
    final TextChapter chapter;
    final int offset;

    /**
     * The lists are stored by reference, so changes the caller makes before onConfirm runs show up
     * in the forwarded call.
     */
    TextConfirmListener(BookReadActivity owner, Book book, List chapterInfos, List audioChapters, TextChapter chapter, int offset) {
        this.owner = owner;
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapters = audioChapters;
        this.chapter = chapter;
        this.offset = offset;
    }

    @Override
    public void onConfirm(boolean isOk) {
        // The answer is forwarded as isOk together with the captured offset.
        owner.playChapterFromService(book, chapterInfos, audioChapters, chapter, offset, isOk);
    }
}
