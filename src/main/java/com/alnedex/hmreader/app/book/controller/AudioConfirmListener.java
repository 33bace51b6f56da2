/*
 * Holds everything needed to start audio playback until the user answers a play confirmation. It
 * then hands all of it to PlayerService.playAudio and sets the player control's loading state to
 * match the answer.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.PlayConfirmHelper;

import java.util.List;

class AudioConfirmListener implements PlayConfirmHelper.ConfirmCallback {

    final BookReadActivity owner;
    final PlayerService service;
    final Book book;
    final List chapterInfos;
    final AudioChapter audioChapter;
    final List audioChapters;
    final long position;

    AudioConfirmListener(BookReadActivity owner, PlayerService service, Book book, List chapterInfos, AudioChapter audioChapter, List audioChapters, long position) {
        this.owner = owner;
        this.service = service;
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapter = audioChapter;
        this.audioChapters = audioChapters;
        this.position = position;
    }

    @Override
    public void onConfirm(boolean isOk) {
        // The service is called for both answers with isOk passed through, so a refusal also
        // reaches playAudio; only the view update differs between the branches.
        service.playAudio(book, chapterInfos, audioChapter, audioChapters, position, isOk);
        if (isOk) {
            owner.playerControlView.showLoading();
        } else {
            owner.playerControlView.hideLoading();
            owner.playerControlView.resetPlayState();
        }
    }
}
