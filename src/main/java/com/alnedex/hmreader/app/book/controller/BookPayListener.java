package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.common.db.BuyRecordManager;

/**
 * Pay callback for a chapter loader. On success the book is recorded as bought and the paid
 * chapter is reloaded through the load callback's BookView callback.
 */
class BookPayListener implements ChapterLoader.ChapterPayListener {

    final ChapterLoadCallback loadCallback;

    BookPayListener(ChapterLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void onPaySuccess(TextChapter textChapter, OrderChapterInfo orderInfo) {
        // The purchase is recorded before the reload is requested; keep this order.
        BuyRecordManager.getInstance().addBook(loadCallback.book);
        loadCallback.callback.reloadChapter(textChapter, true);
    }

    @Override
    public void onPayFailure(IflyException error) {
        Logging.d("paylog", "onPayFailure");
        // A null error is only logged and shows no toast.
        if (error != null) {
            loadCallback.provider.activity.showToast(error.getMessage());
        }
    }

    @Override
    public void onPayEnd() {

    }
}
