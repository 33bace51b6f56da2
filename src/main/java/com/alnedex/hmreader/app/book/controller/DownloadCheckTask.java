/*
 * Decides the first grid selection for the configured default batch size. It selects that size
 * unless every chapter it would cover is already cached, in which case the last grid position is
 * selected instead; either way the price is refreshed.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.common.cache.ChapterCacheManager;

import java.util.List;

class DownloadCheckTask implements Runnable {

    final int count;
    final BatchSizesListener parent;
    final List chapterCounts;

    DownloadCheckTask(BatchSizesListener parent, int count, List chapterCounts) {
        this.parent = parent;
        this.count = count;
        this.chapterCounts = chapterCounts;
    }

    @Override
    public void run() {
        boolean allCached = true;
        // Checks the chapter IDs from the start chapter onward and stops at the first one not
        // cached; start 5 with count 3 checks 5, 6 and 7. A count of 0 skips the loop and selects
        // the last position.
        for (int j = 0; j < count; j++) {
            int chapterIndex = parent.fragment.startChapter.chapterId + j;
            allCached = ChapterCacheManager.getInstance().isChapterCached(parent.fragment.book.bookId, chapterIndex);
            if (!allCached) {
                parent.fragment.adapter.setSelectedPosition(parent.fragment.selectedIndex);
                parent.fragment.updateChargeInfo();
                break;
            }
        }
        if (allCached) {
            parent.fragment.adapter.setSelectedPosition(chapterCounts.size() - 1);
            parent.fragment.updateChargeInfo();
        }
    }

}
