/*
 * Builds the batch purchase options offered from a start chapter and reports them through a
 * callback. Vt9 books, books not charged by chapter and null input produce no callback at all. The
 * options are a single-chapter entry, the shared config scopes that fit the unbought chapters, and
 * a final entry covering all of them.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.util.log.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.manager.PurchaseRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchOrderCalculator {

    public interface BatchOrderCallback {
        void onBatchOrdersComputed(List<ConfigInfo.BatchOrderChapterScope> scopes);
    }

    public void computeBatchOrders(Book book, TextChapter startChapter, BatchOrderCallback callback) {
        if (book == null || startChapter == null) {
            Logging.d("devB", "book is null or startChapter is null");
            return;
        }

        if (book.isVt9Book() || !book.isChargeByChapter()) {
            Logging.d("devB", "book is vt9 or book is not charge by chapters");
            return;
        }

        List<ConfigInfo.BatchOrderChapterScope> batchOrderList = new ArrayList<>();

        if (book.isChargeByChapter()) {
            batchOrderList.add(new ConfigInfo.BatchOrderChapterScope(1, 1));
        }

        long latestChapterCount = book.latestChapterCount;
        if (AppConfigUtil.account == null) {
            User user = new User();
            // When no account is set, a User carrying only the stored user id becomes the global
            // account that later code also sees.
            user.userId = PreferenceUtils.getInstance().getString("app_user_id");
            AppConfigUtil.account = user;
        }

        PurchaseRecordManager recordManager = PurchaseRecordManager.getInstance();
        long count = recordManager.getPurchasedCount(AppConfigUtil.account, book, startChapter);

        // This is the number of chapters left to buy: latest count 100, start chapter 91 and 2
        // already bought give 100 - 91 + 1 - 2 = 8.
        int diff = (int) (latestChapterCount - startChapter.chapterId + 1 - count);

        //配置文件中批量购买范围，如果大于剩余章节数目直接去掉
        for (ConfigInfo.BatchOrderChapterScope scope : AppConfigUtil.getConfig().batchOrderChapterScope) {
            if (scope.count <= diff) {
                batchOrderList.add(scope);
            }
        }

        float discount = 1.0f;
        boolean hasSpan = false;
        // Walks the list in order and takes the discount of the last scope whose count is below
        // diff, stopping early if a scope already covers exactly diff.
        for (ConfigInfo.BatchOrderChapterScope scope : batchOrderList) {
            if (diff == scope.count) {
                hasSpan = true;
                break;
            }
            if (diff > scope.count) {
                discount = scope.discount;
            }
        }

        // 最大范围单独处理
        if (!hasSpan && diff > 0) {
            // With config counts 5 and 10 and diff 8, only 5 is kept, and a final scope for 8
            // chapters is added at the discount found above.
            batchOrderList.add(new ConfigInfo.BatchOrderChapterScope(diff, discount));
        }

        if (callback != null) {
            callback.onBatchOrdersComputed(batchOrderList);
        }
    }

    public float getDiscountForCount(int count) {
        // Walks the config scopes in order until one needs more chapters than count. With counts
        // 10 and 50, a count of 30 gets the discount of the 10 scope, and a count of 5 gets 1.0.
        float discount = 1.0f;
        for (ConfigInfo.BatchOrderChapterScope scope : AppConfigUtil.getConfig().batchOrderChapterScope) {
            if (count < scope.count) {
                break;
            }
            discount = scope.discount;
        }
        return discount;
    }

}
