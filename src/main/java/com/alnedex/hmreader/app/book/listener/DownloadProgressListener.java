package com.alnedex.hmreader.app.book.listener;

import com.iflytek.lab.exception.IflyException;

/**
 * The progress of a book's chapter download.
 */
public interface DownloadProgressListener {

    void onDownloadError(IflyException exception);

    void onDownloadStart(int status);

    void onDownloadComplete();

    void onDownloadProgress(String localUrl, int progress, int size, int chapterIndex, int bookType);

    void onDownloadFailed();
}
