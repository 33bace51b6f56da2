package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.widget.ReadMenuView;

/**
 * After the font size changed, the page shown is another one: its progress and bookmark are shown.
 */
class FontChangedListener implements ReadMenuView.OnFontChangedListener {

    final BookReadActivity activity;

    FontChangedListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFontChanged(int size) {
        TextChapter chapter = activity.bookView.getCurrentChapter();
        if (chapter != null) {
            activity.updateReadProgress(activity.chapterInfos, chapter, activity.bookView.getCurrentOffset());
            activity.refreshBookmarkIcon();
        }
    }
}
