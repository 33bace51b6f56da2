/*
 * Builds an exception naming the book and chapter ids taken from the callback, with the purchase
 * error as its cause, and logs it under a fixed key when run.
 */
package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.iflytek.lab.exception.IflyException;

/**
 * Logs a failed automatic purchase, off the UI thread.
 */
class AutoPayErrorRunnable implements Runnable {

    final AutoPayCallback callback;
    final IflyException error;

    AutoPayErrorRunnable(AutoPayCallback callback, IflyException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // The callback's book and chapter are read only now, at run time, so both must be set by
        // then.
        ExceptionHandler.logException("error.pay.auto", new Exception("自动购买失败: bookid=" + callback.book.getBookId()
                + ", chapterid=" + callback.chapter.getChapterId(), error));
    }
}
