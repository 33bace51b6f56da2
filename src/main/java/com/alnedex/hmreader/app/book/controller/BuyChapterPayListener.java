/*
 * Pay callback for a chapter bought from the player. On success it records the book as bought,
 * starts playback from the paid chapter through playAudioFromBook and gives that chapter to the
 * player control. On failure it toasts the error message, and it ignores start and end events.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.db.BuyRecordManager;

class BuyChapterPayListener implements ChapterLoader.ChapterPayListener {

    final BookReadActivity owner;
    final Book book;

    BuyChapterPayListener(BookReadActivity owner, Book book) {
        this.owner = owner;
        this.book = book;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BuyRecordManager.getInstance().addBook(book);
        owner.playAudioFromBook(book, textChapter);
        owner.playerControlView.setTextChapter(textChapter);
    }

    @Override
    public void onPayFailure(IflyException error) {
        Logging.d("paylog", "onPayFailure");
        // A null error is only logged, and no toast is shown.
        if (error != null) {
            owner.showToast(error.getMessage());
        }
    }

    @Override
    public void onPayEnd() {

    }
}
