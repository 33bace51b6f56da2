/*
 * Connects the batch download dialog's callbacks to the reader: a ready chapter is shown in the
 * book view, and a download request starts BookChargeHelper for the open book from the given
 * chapter.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.download.BookChargeHelper;

class BatchDownloadListener implements BatchDownloadFragment.ChapterDownloadCallback {

    final BookReadActivity activity;

    BatchDownloadListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChapterReady(TextChapter chapter) {
        // A null chapter is ignored.
        if (chapter != null) {
            this.activity.bookView.showChapter(chapter, true);
        }
    }

    @Override
    public void onDownloadRequested(TextChapter chapter, int downloadCount) {
        // chapter is dereferenced without a null check here, unlike onChapterReady.
        Logging.d("jdoe", "start chapter : " + chapter.chapterId + ", count : " + downloadCount);
        // Asks for downloadCount chapters from chapter.chapterId, handing over the activity's
        // batchDownloadDialog as well.
        BookChargeHelper.downloadChapters(this.activity.book.getBookId(), chapter.chapterId, downloadCount, this.activity.batchDownloadDialog);
    }
}
