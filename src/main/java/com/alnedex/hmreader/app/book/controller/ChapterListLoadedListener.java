package com.alnedex.hmreader.app.book.controller;

import com.iflytek.util.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.book.adapter.ChapterGridAdapter;
import com.alnedex.hmreader.app.book.loader.ChapterBatchCalculator;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.util.List;

/**
 * Entries in chapterIds are used as batch sizes (chapter counts), matched against the default size
 * and charge-info downChapters.
 */
class ChapterListLoadedListener implements ChapterBatchCalculator.ChapterListCallback {

    final BatchDownloadFragment fragment;

    ChapterListLoadedListener(BatchDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChaptersComputed(List<Integer> chapterIds) {
        // An empty list leaves the grid without an adapter, so the button stays on "select
        // download scope".
        if (!ListUtils.isEmpty(chapterIds)) {
            fragment.loadChargeInfos(chapterIds);
            fragment.adapter = new ChapterGridAdapter(fragment.getActivity(), fragment.book, fragment.startChapter, chapterIds);
            fragment.chapterGrid.setAdapter(fragment.adapter);

            boolean defaultSelected = false;

            // There is no break: if the default size occurs more than once, the last match sets
            // selectedIndex and a check is posted for each match.
            for (int i = 0; i < chapterIds.size(); i++) {
                int chapterCount = chapterIds.get(i);
                // 如果预置选中的下载章节已经下载完，则不选中
                if (chapterCount == AppConfigUtil.getConfig().batchDownChapterDefault) {
                    defaultSelected = true;
                    fragment.selectedIndex = i;
                    Dispatch.getInstance().postByUIThread(new DownloadCheckTask(this, chapterCount, chapterIds));
                }
            }
            if (!defaultSelected) {
                // Without the default size, the last option is selected.
                fragment.adapter.setSelectedPosition(chapterIds.size() - 1);
                fragment.updateChargeInfo();
            }
        }
    }


}
