/*
 * Relays the phases of one audio chapter request to the view that the presenter holds weakly.
 * Start, result, failure and end each reach the view only while it is still alive, and are
 * otherwise dropped without error. The result is stamped with the id given to the constructor
 * before it is delivered.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.view.AudioChapterView;

class AudioChapterCallback extends ActionCallback {

    final AudioChapterPresenter presenter;
    final String bookId;

    AudioChapterCallback(AudioChapterPresenter presenter, String bookId) {
        this.presenter = presenter;
        this.bookId = bookId;
    }

    @Override
    public void onResponse(Object response) {
        // Unchecked cast, so the model must deliver an AudioChapter or null; null is passed on to
        // the view unchanged.
        AudioChapter audioChapter = (AudioChapter) response;
        deliverChapter(audioChapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter.viewRef == null || presenter.viewRef.get() == null) {
            return;
        }
        AudioChapterView view = presenter.viewRef.get();
        view.onLoadStart();
    }

    public void deliverChapter(AudioChapter chapter) {
        if (chapter != null) {
            // AudioChapterPresenter passes the section id as this value, so setBookId receives the
            // section id.
            chapter.setBookId(bookId);
        }
        if (presenter.viewRef == null || presenter.viewRef.get() == null) {
            return;
        }
        AudioChapterView view = presenter.viewRef.get();
        view.showAudioChapter(chapter);
    }

    @Override
    public void onFailure(IflyException e) {
        if (presenter.viewRef == null || presenter.viewRef.get() == null) {
            return;
        }
        AudioChapterView view = presenter.viewRef.get();
        view.onLoadError(e);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (presenter.viewRef == null || presenter.viewRef.get() == null) {
            return;
        }
        AudioChapterView view = presenter.viewRef.get();
        view.onLoadEnd();
    }
}
