package com.alnedex.hmreader.app.book.model;

import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bookmarks of each book, kept as JSON in the app's settings. A page holds a bookmark when the
 * bookmark's chapter is the page's and its offset lies on the page.
 */
public class BookmarkModel {

    private final Gson gson = new Gson();

    private static String key(String bookId) {
        return "bookmarks_" + bookId;
    }

    public List<Bookmark> getBookmarks(String bookId) {
        String json = PreferenceUtils.getInstance().getString(key(bookId));
        return StringUtils.isBlank(json) ? new ArrayList<Bookmark>() : gson.<List<Bookmark>>fromJson(json, new TypeToken<List<Bookmark>>() {
        }.getType());
    }

    private static boolean isOnPage(Bookmark bookmark, TextChapter.PageInfo page) {
        return page != null && bookmark.getChapterIndex() == page.chapterIndex
                && bookmark.getOffset() >= page.startPosition && bookmark.getOffset() <= page.endPosition;
    }

    public boolean isBookmarkExist(String bookId, TextChapter.PageInfo page) {
        for (Bookmark bookmark : getBookmarks(bookId)) {
            if (isOnPage(bookmark, page)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the bookmark after the book's others; one at the same place is replaced. */
    public void addBookmark(Bookmark bookmark) {
        List<Bookmark> bookmarks = getBookmarks(bookmark.getBookId());
        for (Iterator<Bookmark> i = bookmarks.iterator(); i.hasNext(); ) {
            Bookmark old = i.next();
            if (old.getChapterIndex() == bookmark.getChapterIndex() && old.getOffset() == bookmark.getOffset()) {
                i.remove();
            }
        }
        bookmarks.add(bookmark);
        PreferenceUtils.getInstance().putString(key(bookmark.getBookId()), gson.toJson(bookmarks));
    }

    /** Removes the book's bookmarks on the page. */
    public void removeBookmark(String bookId, TextChapter.PageInfo page) {
        List<Bookmark> bookmarks = getBookmarks(bookId);
        for (Iterator<Bookmark> i = bookmarks.iterator(); i.hasNext(); ) {
            if (isOnPage(i.next(), page)) {
                i.remove();
            }
        }
        PreferenceUtils.getInstance().putString(key(bookId), gson.toJson(bookmarks));
    }
}
