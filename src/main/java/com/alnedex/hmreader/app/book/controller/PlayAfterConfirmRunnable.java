package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;

import java.util.List;

/**
 * Runs text playback once the confirmation result is known, then updates statistics and the
 * control view.
 */
class PlayAfterConfirmRunnable implements Runnable {

    final BookReadActivity owner;
    final PlayerService service;
    final Book book;
    final List chapters;
    final List chapterInfos;
    final TextChapter chapter;
    final int offset;
    final boolean finished;

    PlayAfterConfirmRunnable(BookReadActivity owner, PlayerService service, Book book, List chapters, List chapterInfos, TextChapter chapter, int offset, boolean finished) {
        this.owner = owner;
        this.service = service;
        this.book = book;
        this.chapters = chapters;
        this.chapterInfos = chapterInfos;
        this.chapter = chapter;
        this.offset = offset;
        this.finished = finished;
    }

    @Override
    public void run() {
        service.playTextChapter(book, chapters, chapterInfos, chapter, offset, finished);
        //添加阅读统计
        if (!TextChapter.isPayChapter(book, owner.currentChapter)) {
            owner.logReadStatistics();
        }
        // When finished is true, loading is shown. When false, loading is cleared and the play
        // state is reset.
        if (finished) {
            owner.playerControlView.showLoading();
        } else {
            owner.playerControlView.hideLoading();
            owner.playerControlView.resetPlayState();
        }
    }
}
