package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * Hands a chapter that the page view asked for back to it; current tells whether the page view
 * shows it at once.
 */
public interface ChapterLoadedCallback {

    void onChapterLoaded(TextChapter chapter, boolean current);

    /** The chapter again, e.g. with its text once it has been bought. */
    void reloadChapter(TextChapter chapter, boolean current);
}
