package com.alnedex.hmreader.app.book.view;

import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;

/**
 * The reader screen as the text's chapters and the books recommended at its end see it.
 */
public interface ReaderView {

    /** Paging back past the first chapter (index 0 or -1: there is none before). */
    void onPreviousChapter(int index);

    void onNextChapter(int index);

    void onRecommendShown();

    void onRecommendedBooksClick(TextBooksRecommendedInfo info);

    void onRecommendClosed();
}
