/*
 * Lists the chapter counts offered for batch download from a start chapter and reports them
 * through a callback; null input or no chapters left means no callback.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterBatchCalculator {
    public interface BatchSizesCallback {
        void onChaptersComputed(List<Integer> chapterCounts);
    }

    public void computeBatchChapters(Book book, TextChapter startChapter, BatchSizesCallback callback) {
        if (book == null || startChapter == null) return;
        List<Integer> chapterList = new ArrayList<>();

        // A start before the first charged chapter of a per-chapter book adds 0 first; with the
        // fallback of 0 for an unparsable startChargeChapter, this test cannot pass.
        if (startChapter.chapterId
                < NumberUtils.parseInt(book.startChargeChapter, 0) && book.isChargeByChapter()) {
            //添加全本
            chapterList.add(0);
        }

        int chapterNum = book.latestChapterCount - startChapter.chapterId + 1;

        if (chapterNum > 0) {
            //如果是按章或者全免，配置文件中下载列表数量大于章节总数的直接去掉
            if (book.isChargeByChapter() || book.isFree()) {
                int[] batchDownList = AppConfigUtil.getConfig().batchDownChapterScope;
                for (int downNum : batchDownList) {
                    // The test is strictly greater, so a configured count equal to the remainder
                    // is left to the step below.
                    if (chapterNum > downNum) {
                        chapterList.add(downNum);
                    }
                }
            }

            //剩余章节数单独添加
            if (!chapterList.contains(chapterNum)) {
                // For example, latest 50 and start 5 leave 46 chapters; config 10, 50 and 100 keep
                // only 10, then 46 is added, giving [10, 46] after any 0.
                chapterList.add(chapterNum);
            }

            if (callback != null) {
                callback.onChaptersComputed(chapterList);
            }
        }
    }
}
