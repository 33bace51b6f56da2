/*
 * Routes player view events to the BookReadActivity: back exits the reader, the read-text button
 * enters read mode, and a progress change updates the chapter position before reloading content.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.media.view.PlayerView;

class PlayerViewCallback implements PlayerView.PlayerViewListener {

    final BookReadActivity owner;

    PlayerViewCallback(BookReadActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onBackClick() {
        owner.exitReader();
    }

    @Override
    public void onReadTextClick() {
        owner.enterReadMode();
    }

    @Override
    public void onProgressChanged(String chapterIndex, int seconds, int[] index, boolean isPlaying) {
        // An invalid chapter index keeps the previous one, only index[0] is used as the offset,
        // and listenTime always takes the new seconds.
        if (TextChapter.isValidChapterIndex(chapterIndex)) {
            owner.chapterIndex = chapterIndex;
        }
        if (index != null) {
            owner.chapterOffset = index[0];
        }
        owner.listenTime = seconds;
        owner.loadChapterContent(true, isPlaying);
    }
}
