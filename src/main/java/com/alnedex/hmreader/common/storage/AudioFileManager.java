/*
 * Maps each audio chapter (by book id and chapter id) and each article (by article id) to an
 * absolute mp3 path, then answers whether that file is ready. The file must exist, and no running
 * download may be writing to it. The download check asks the Downloads content provider for a row
 * whose path matches exactly.
 */
package com.alnedex.hmreader.common.storage;

import android.database.Cursor;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.download.Downloads;

import java.io.File;

/**
 * Where downloaded audio lives: audio/<book>/<chapter>.mp3 and audio/article/<article>.mp3 in the
 * app's files, and whether a file is there or still downloading.
 */
public class AudioFileManager {

    private static AudioFileManager instance;

    public static synchronized AudioFileManager getInstance() {
        if (instance == null) {
            instance = new AudioFileManager();
        }
        return instance;
    }

    private File audioDir() {
        return new File(HMApp.getApp().getExternalFilesDir(null), "audio");
    }

    public String getChapterAudioPath(String bookId, int chapterId) {
        return new File(new File(audioDir(), bookId), chapterId + ".mp3").getAbsolutePath();
    }

    public String getArticleAudioPath(String articleId) {
        return new File(new File(audioDir(), "article"), articleId + ".mp3").getAbsolutePath();
    }

    /**
     * A file that still has a running download counts as not downloaded, so a partly written file
     * is never reported ready.
     */
    public boolean isDownloaded(AudioChapter chapter) {
        return new File(getChapterAudioPath(chapter.getBookId(), chapter.getChapterId())).exists() && !isDownloading(chapter);
    }

    public boolean isDownloaded(Article article) {
        return new File(getArticleAudioPath(article.getArticleId())).exists() && !isDownloading(article);
    }

    public boolean isDownloading(AudioChapter chapter) {
        return isDownloading(getChapterAudioPath(chapter.getBookId(), chapter.getChapterId()));
    }

    public boolean isDownloading(Article article) {
        return isDownloading(getArticleAudioPath(article.getArticleId()));
    }

    private boolean isDownloading(String path) {
        // Matches the provider's _data column against the exact absolute path, so the path must be
        // built the same way the download was.
        Cursor cursor = HMApp.getApp().getContentResolver().query(Downloads.CONTENT_URI, null, "_data=?", new String[]{path}, null);
        if (cursor == null) {
            return false;
        }
        // With no matching row, moveToNext is false and the answer is false. With several rows,
        // only the first one's status is checked.
        boolean running = cursor.moveToNext() && Downloads.isRunning(cursor.getInt(cursor.getColumnIndex("status")));
        cursor.close();
        return running;
    }
}
