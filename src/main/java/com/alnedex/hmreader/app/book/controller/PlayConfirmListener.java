/*
 * Confirmation callback that forwards the user's answer, together with the captured book and
 * chapter, to PlayerService.playChapter.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.PlayConfirmHelper;

class PlayConfirmListener implements PlayConfirmHelper.ConfirmCallback {

    final BookReadActivity owner;
    final PlayerService service;
    final Book book;
    final TextChapter chapter;

    PlayConfirmListener(BookReadActivity owner, PlayerService service, Book book, TextChapter chapter) {
        this.owner = owner;
        this.service = service;
        this.book = book;
        this.chapter = chapter;
    }

    @Override
    public void onConfirm(boolean isOk) {
        // isOk is passed on unchanged, so a refusal also reaches the service.
        service.playChapter(book, chapter, isOk);
    }
}
