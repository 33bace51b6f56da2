/*
 * Queues audio and APK downloads by inserting rows into the download content provider, and checks,
 * cancels and installs APKs kept in the external cache's temp directory. Audio requests for book
 * chapters and author articles first ask AudioFileManager whether the item is already downloaded
 * or downloading, report that through DownloadCallback, and only otherwise insert a row and save a
 * download record. APK rows are found by their uri column: isDownloadComplete compares the
 * recorded total_bytes with the file on disk, isDownloading reads the row's status, and
 * startApkDownload uses both to choose between reporting the file, showing a toast or queueing a
 * fresh download.
 */
package com.alnedex.hmreader.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.bean.Author;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.mine.update.ApkDownloadListener;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.db.ArticleDao;
import com.alnedex.hmreader.common.db.AudioDownloadRecordDao;
import com.alnedex.hmreader.common.download.DownloadInfos;
import com.alnedex.hmreader.common.download.Downloads;
import com.alnedex.hmreader.common.storage.AudioFileManager;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.io.File;

public class DownloadHelper {

    public static void downloadAudioChapter(Book book, AudioChapter audio, DownloadCallback downloadCallback) {
        // Three exclusive outcomes: already downloaded, already downloading, or new; the callback
        // is optional, and only the new case writes anything.
        if (AudioFileManager.getInstance().isDownloaded(audio)) {
            if (downloadCallback != null) {
                downloadCallback.onDownloaded();
            }
        } else if (AudioFileManager.getInstance().isDownloading(audio)) {
            if (downloadCallback != null) {
                downloadCallback.onDownloading();
            }
        } else {
            if (downloadCallback != null) {
                downloadCallback.onStartDownload();
            }
            // The record is keyed by the chapter's book id, while its title, subtitle and cover
            // come from the Book argument, and its type is "book".
            AudioDownloadRecord record = new AudioDownloadRecord();
            record.setOuterId(audio.getBookId());
            record.setOuterTitle(book.getName());
            record.setOuterSubtitle(book.getAuthor());
            record.setOuterThumb(book.getCoverUrl());
            record.setOuterType("book");
            record.setLastDownloadTime(System.currentTimeMillis());
            AudioDownloadRecordDao.getInstance().save(record);

            ContentValues values = new ContentValues();
            values.put("title", audio.getName());
            // _data is the local target path and uri the remote source; outer_type, outer_id and
            // outer_item_id tie the row back to the book and chapter, and outer_sort also takes
            // the chapter id.
            values.put("_data", AudioFileManager.getInstance().getChapterAudioPath(audio.getBookId(), audio.getChapterId()));
            // The control, notification and open flags are all 0 for audio, whereas APK downloads
            // can set the notification and open flags to 1.
            values.put("control", 0);
            values.put("uri", audio.absoluteAudioUrl());
            values.put("duration", audio.getDuration());
            values.put("thumbnail", book.absoluteCoverUrl());
            values.put("notification_when_downloading", 0);
            values.put("open_when_downloaded", 0);
            values.put("last_modified", System.currentTimeMillis());
            values.put("media_type", "audio");
            values.put("outer_type", "book");
            values.put("outer_id", book.getBookId());
            values.put("outer_sort", audio.getChapterId());
            values.put("outer_item_id", audio.getChapterId());

            // The insert uses the application's resolver, so no caller context is needed.
            HMApp.getApp().getContentResolver().insert(Downloads.CONTENT_URI, values);
        }
    }

    public static void downloadArticleAudio(Author author, Article article, DownloadCallback downloadCallback) {
        if (AudioFileManager.getInstance().isDownloaded(article)) {
            if (downloadCallback != null) {
                downloadCallback.onDownloaded();
            }
        } else if (AudioFileManager.getInstance().isDownloading(article)) {
            if (downloadCallback != null) {
                downloadCallback.onDownloading();
            }
        } else {
            if (downloadCallback != null) {
                downloadCallback.onStartDownload();
            }
            // Unlike the chapter case, the provider row is written first, then the article is
            // saved, then the author record; outer_sort here takes the article's update time
            // instead of an id.
            ContentValues values = new ContentValues();
            values.put("title", article.getTitle());
            values.put("description", article.getAuthor());
            values.put("_data", AudioFileManager.getInstance().getArticleAudioPath(article.getArticleId()));
            values.put("duration", article.getAudioDuration());
            values.put("thumbnail", article.absoluteCoverUrl());
            values.put("control", 0);
            values.put("uri", article.absoluteAudioUrl());
            values.put("notification_when_downloading", 0);
            values.put("open_when_downloaded", 0);
            values.put("last_modified", System.currentTimeMillis());
            values.put("media_type", "audio");
            values.put("outer_type", "author");
            values.put("outer_id", article.getAuthorId());
            values.put("outer_sort", article.getUpdateTime());
            values.put("outer_item_id", article.getArticleId());

            HMApp.getApp().getContentResolver().insert(Downloads.CONTENT_URI, values);
            ArticleDao.getInstance().save(article);
            AudioDownloadRecord record = new AudioDownloadRecord();
            record.setOuterId(author.getAuthorId());
            record.setOuterTitle(author.getName());
            record.setOuterThumb(author.getIconUrl());
            record.setOuterType("author");
            record.setLastDownloadTime(System.currentTimeMillis());
            AudioDownloadRecordDao.getInstance().save(record);
        }
    }

    /**
     * True only when a provider row for fileUrl exists and its total_bytes equals the size of
     * temp/fileName: 5242880 recorded against a 5242880-byte file is complete, while a
     * 1048576-byte partial file is not. Only the first matching row is read.
     */
    public static boolean isDownloadComplete(Context context, String fileUrl, String fileName) {
        boolean complete = false;

        File dir = new File(context.getExternalCacheDir(), "temp");
        File file = new File(dir, fileName);
        Cursor cursor = context.getContentResolver().query(DownloadInfos.CONTENT_URI, null, "uri=?", new String[]{fileUrl}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                long totalBytes = cursor.getLong(cursor.getColumnIndex("total_bytes"));
                if (totalBytes == file.length()) {
                    complete = true;
                }
            }
            cursor.close();
        }
        return complete;
    }

    /**
     * A complete file is handed to onApkReady; a running download at most shows a toast; in every
     * other case a new download is queued.
     */
    public static void startApkDownload(final Context context, String fileUrl, final String fileName, boolean hasToast, boolean openOnFinish, boolean inForeground, final ApkDownloadListener downloadCallback) {
        if (!TextUtils.isEmpty(fileUrl) || !TextUtils.isEmpty(fileName)) {
            boolean startNewDownload = false;
            File dir = new File(context.getExternalCacheDir(), "temp");
            File apkFile = new File(dir, fileName);
            if (isDownloadComplete(context, fileUrl, fileName)) {
                if (downloadCallback != null) {
                    downloadCallback.onApkReady(apkFile);
                }
            } else if (isDownloading(context, fileUrl)) {
                if (hasToast) {
                    showToast(context, R.string.downloading_apk);
                }
            } else {
                startNewDownload = true;
            }
            if (startNewDownload) {
                // Earlier rows for the same uri and any leftover file are removed first, so the
                // new download starts from an empty file and the later size check compares against
                // it.
                context.getContentResolver().delete(Downloads.CONTENT_URI, "uri=?", new String[]{fileUrl});
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                ContentValues values = new ContentValues();
                values.put("title", fileName);
                values.put("_data", apkFile.getAbsolutePath());
                values.put("control", 0);
                values.put("uri", fileUrl);
                // inForeground asks for a notification while downloading, and openOnFinish asks
                // for the file to be opened when done; each is stored as 1 or 0.
                if (inForeground) {
                    values.put("notification_when_downloading", 1);
                } else {
                    values.put("notification_when_downloading", 0);
                }
                values.put("last_modified", System.currentTimeMillis());
                if (openOnFinish) {
                    values.put("open_when_downloaded", 1);
                } else {
                    values.put("open_when_downloaded", 0);
                }
                values.put("visibility", 0);
                context.getContentResolver().insert(Downloads.CONTENT_URI, values);
            }
        }
    }

    /**
     * Reads the status of the first row whose uri matches and lets Downloads.isRunning judge it;
     * no row, a null cursor or any query error gives false, and errors are logged through
     * ExceptionHandler.
     */
    public static boolean isDownloading(Context context, String fileUrl) {
        Cursor cursor = null;
        boolean isDownloading = false;
        try {
            cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, "uri=?", new String[]{fileUrl}, null);
            if (cursor != null && cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                isDownloading = Downloads.isRunning(status);
            }
        } catch (Exception e) {
            String errorText = HMApp.getApp().getString(R.string.download_help_apkdownloading);
            ExceptionHandler.logException("error.download.helper", new Exception(errorText, e));
        } finally {
            // Closing in finally releases the cursor even when reading the status throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isDownloading;
    }

    /**
     * Does nothing unless a download for fileUrl is running; then it removes that row and the
     * partial file temp/fileName.
     */
    public static void cancelDownload(Context context, String fileUrl, String fileName) {
        if (isDownloading(context, fileUrl)) {
            File dir = new File(context.getExternalCacheDir(), "temp");
            File apkFile = new File(dir, fileName);
            context.getContentResolver().delete(Downloads.CONTENT_URI, "uri=?", new String[]{fileUrl});
            if (apkFile.exists()) {
                apkFile.delete();
            }
        }
    }

    public static void showToast(Context context, int resId) {
        ToastHelper.show(context, context.getString(resId));
    }

    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The download provider installs with the application's context, which starts no screen
        // without a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** The same as isDownloadComplete. */
    public static boolean isDownloaded(Context context, String fileUrl, String fileName) {
        return isDownloadComplete(context, fileUrl, fileName);
    }

    /** The same as installApk. */
    public static void install(Context context, File apkFile) {
        installApk(context, apkFile);
    }

    /** The same as startApkDownload. */
    public static void download(Context context, String fileUrl, String fileName, boolean hasToast, boolean openOnFinish, boolean inForeground, ApkDownloadListener downloadCallback) {
        startApkDownload(context, fileUrl, fileName, hasToast, openOnFinish, inForeground, downloadCallback);
    }

    /**
     * When a callback is given, exactly one of these methods is called per downloadAudioChapter or
     * downloadArticleAudio call.
     */
    public interface DownloadCallback {
        void onStartDownload();

        void onDownloading();

        void onDownloaded();
    }
}
