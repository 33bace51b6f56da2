/*
 * Turns computed batch sizes into the chapter grid and chooses the first selection. It starts the
 * charge-info request, installs a new ChapterGridAdapter, then either schedules DownloadCheckTask
 * for the size equal to the configured default or falls back to the last size.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.util.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.book.adapter.ChapterGridAdapter;
import com.alnedex.hmreader.app.book.loader.ChapterBatchCalculator;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.util.List;

/**
 * The batch sizes (chapter counts) are matched against the default size and charge-info downChapters.
 */
class BatchSizesListener implements ChapterBatchCalculator.BatchSizesCallback {

    final BatchDownloadFragment fragment;

    BatchSizesListener(BatchDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChaptersComputed(List<Integer> chapterCounts) {
        if (!ListUtils.isEmpty(chapterCounts)) {
            // loadChargeInfos is called before the adapter is created; its callback reads
            // fragment.adapter when the results arrive.
            fragment.loadChargeInfos(chapterCounts);
            fragment.adapter = new ChapterGridAdapter(fragment.getActivity(), fragment.book, fragment.startChapter, chapterCounts);
            fragment.chapterGrid.setAdapter(fragment.adapter);

            boolean defaultSelected = false;

            for (int i = 0; i < chapterCounts.size(); i++) {
                int chapterCount = chapterCounts.get(i);
                // 如果预置选中的下载章节已经下载完，则不选中
                if (chapterCount == AppConfigUtil.getConfig().batchDownChapterDefault) {
                    defaultSelected = true;
                    fragment.selectedIndex = i;
                    // Posted to the UI thread, so the cache check and the final selection run
                    // after this method returns; if several sizes match, each posts a task and
                    // selectedIndex keeps the last match.
                    Dispatch.getInstance().postByUIThread(new DownloadCheckTask(this, chapterCount, chapterCounts));
                }
            }
            if (!defaultSelected) {
                // With no default match, the last grid position is selected and priced.
                fragment.adapter.setSelectedPosition(chapterCounts.size() - 1);
                fragment.updateChargeInfo();
            }
        }
    }


}
