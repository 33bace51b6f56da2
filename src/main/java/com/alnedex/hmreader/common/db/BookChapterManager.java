package com.alnedex.hmreader.common.db;

import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.List;

/**
 * The catalogs of the books' text as last loaded from the server, one per book and charge system,
 * kept as JSON in the app's settings so that a book opens offline too.
 */
public class BookChapterManager {

    private static BookChapterManager instance;

    private final Gson gson = new Gson();

    public static synchronized BookChapterManager getInstance() {
        if (instance == null) {
            instance = new BookChapterManager();
        }
        return instance;
    }

    private static String key(String bookId, boolean vt9) {
        return "catalog_" + (vt9 ? "vt9_" : "") + bookId;
    }

    public void saveCatalog(String bookId, boolean vt9, List<TextChapterInfo> chapters) {
        PreferenceUtils.getInstance().putString(key(bookId, vt9), gson.toJson(chapters));
    }

    /** The kept catalog; null when there is none. */
    public List<TextChapterInfo> getCatalog(String bookId, boolean vt9) {
        String json = PreferenceUtils.getInstance().getString(key(bookId, vt9));
        return StringUtils.isBlank(json) ? null : gson.<List<TextChapterInfo>>fromJson(json, new TypeToken<List<TextChapterInfo>>() {
        }.getType());
    }

    public TextChapterInfo getChapterInfo(String bookId, boolean vt9, int chapterId) {
        return ListUtils.getItem(getCatalog(bookId, vt9), getChapterIndex(bookId, vt9, chapterId) - 1);
    }

    /** The chapter's 1-based place in the catalog; -1 when it is not there. */
    public int getChapterIndex(String bookId, boolean vt9, int chapterId) {
        List<TextChapterInfo> chapters = getCatalog(bookId, vt9);
        for (int i = 0; i < ListUtils.size(chapters); i++) {
            if (chapters.get(i).getChapterId() == chapterId) {
                return i + 1;
            }
        }
        return -1;
    }

    public boolean isFirstChapter(String bookId, boolean vt9, int chapterId) {
        return getChapterIndex(bookId, vt9, chapterId) == 1;
    }

    public boolean isLastChapter(String bookId, boolean vt9, int chapterId) {
        int index = getChapterIndex(bookId, vt9, chapterId);
        return index > 0 && index == ListUtils.size(getCatalog(bookId, vt9));
    }

    /** The first chapter of the kept catalog. */
    public TextChapterInfo getDefaultChapterInfo(String bookId, boolean vt9) {
        return ListUtils.getItem(getCatalog(bookId, vt9), 0);
    }
}
