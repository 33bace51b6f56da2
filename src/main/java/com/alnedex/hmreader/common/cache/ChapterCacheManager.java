package com.alnedex.hmreader.common.cache;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.AudioFileManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * The chapters whose text this device holds, as JSON files in the app's cache: chapters/<book>/<chapter id>.
 */
public class ChapterCacheManager {

    private static ChapterCacheManager instance;

    private final Gson gson = new Gson();

    public static synchronized ChapterCacheManager getInstance() {
        if (instance == null) {
            instance = new ChapterCacheManager();
        }
        return instance;
    }

    private static File file(String bookId, int chapterId) {
        return new File(new File(new File(HMApp.getApp().getCacheDir(), "chapters"), bookId), chapterId + ".json");
    }

    public boolean isChapterCached(String bookId, int chapterId) {
        return file(bookId, chapterId).isFile();
    }

    /** Whether the audio chapter's file is on the device, so it plays with no network. */
    public boolean isCached(AudioChapter chapter) {
        return AudioFileManager.getInstance().isDownloaded(chapter);
    }

    /** The kept chapter; null when there is none or it cannot be read. */
    public TextChapter getChapter(String bookId, int chapterId) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file(bookId, chapterId)), "UTF-8")) {
            return gson.fromJson(reader, TextChapter.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps a chapter that has its text; one kept before is replaced. */
    public synchronized void saveChapter(String bookId, TextChapter chapter) {
        File file = file(bookId, chapter.getChapterId());
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            gson.toJson(chapter, writer);
        } catch (IOException e) {
            file.delete();
        }
    }
}
