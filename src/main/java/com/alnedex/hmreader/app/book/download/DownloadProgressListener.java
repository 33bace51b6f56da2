package com.alnedex.hmreader.app.book.download;

import com.iflytek.lab.exception.IflyException;

/**
 * The progress of a book's chapter download (BookChargeHelper): its start, each chapter fetched,
 * its end; a chapter that cannot be fetched ends it with the error, then as failed, which is an
 * interruption unless the listener tells them apart.
 */
public interface DownloadProgressListener {

    void onDownloadStart(int count);

    void onDownloadProgress(String bookId, int total, int cached, int chapterId, int count);

    void onDownloadComplete();

    default void onDownloadError(IflyException exception) {
    }

    default void onDownloadFailed() {
        onDownloadInterrupted();
    }

    default void onDownloadInterrupted() {
    }
}
