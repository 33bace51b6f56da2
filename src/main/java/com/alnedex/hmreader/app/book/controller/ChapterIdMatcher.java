/*
 * Matches a TextChapterInfo whose chapter id equals the given one, for ListUtils lookups over the
 * catalog.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.iflytek.lab.util.ListUtils;

/**
 * Finds a chapter's catalog entry by its id.
 */
class ChapterIdMatcher implements ListUtils.Matcher<TextChapterInfo> {

    final BookReadActivity activity;
    final int chapterId;

    ChapterIdMatcher(BookReadActivity activity, int chapterId) {
        this.activity = activity;
        this.chapterId = chapterId;
    }

    @Override
    public boolean matches(TextChapterInfo info) {
        // Null entries never match, so a list with gaps can still be searched.
        return info != null && info.getChapterId() == chapterId;
    }
}
