/*
 * Deferred step that starts text-chapter playback in PlayerService with the captured arguments. It
 * then logs read statistics unless the owner's current chapter is a pay chapter, and sets the
 * player control's loading state from isPlaying.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;

import java.util.List;

class PlayAfterConfirmRunnable implements Runnable {

    final BookReadActivity owner;
    final PlayerService service;
    final Book book;
    final List chapterInfos;
    final List audioChapters;
    final TextChapter chapter;
    final int offset;
    final boolean isPlaying;

    PlayAfterConfirmRunnable(BookReadActivity owner, PlayerService service, Book book, List chapterInfos, List audioChapters, TextChapter chapter, int offset, boolean isPlaying) {
        this.owner = owner;
        this.service = service;
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapters = audioChapters;
        this.chapter = chapter;
        this.offset = offset;
        this.isPlaying = isPlaying;
    }

    @Override
    public void run() {
        // isPlaying goes straight to the service, so one flag drives both the service call and the
        // view state below.
        service.playTextChapter(book, chapterInfos, audioChapters, chapter, offset, isPlaying);
        //添加阅读统计
        if (!TextChapter.isPayChapter(book, owner.currentChapter)) {
            owner.logReadStatistics();
        }
        // When isPlaying is true, loading is shown. When false, loading is cleared and the play
        // state is reset.
        if (isPlaying) {
            owner.playerControlView.showLoading();
        } else {
            owner.playerControlView.hideLoading();
            owner.playerControlView.resetPlayState();
        }
    }
}
