package com.alnedex.hmreader.common.manager;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.User;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.TreeSet;

/**
 * The chapters a user bought on this device, by book: their ids, kept in the preferences.
 */
public class PurchaseRecordManager {

    private static PurchaseRecordManager instance;

    public static synchronized PurchaseRecordManager getInstance() {
        if (instance == null) {
            instance = new PurchaseRecordManager();
        }
        return instance;
    }

    /** Records count chapters from startChapterId as bought. */
    public synchronized void addRecord(User user, String bookId, int startChapterId, int count) {
        TreeSet<Integer> ids = getRecord(user, bookId);
        for (int i = 0; i < count; i++) {
            ids.add(startChapterId + i);
        }
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(id).append(',');
        }
        PreferenceUtils.getInstance().putString(key(user, bookId), text.toString());
    }

    /** How many of the book's chapters from the start chapter on the user bought. */
    public long getPurchasedCount(User user, Book book, TextChapter startChapter) {
        return getRecord(user, book.getBookId()).tailSet(startChapter.getChapterId()).size();
    }

    private TreeSet<Integer> getRecord(User user, String bookId) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (String id : PreferenceUtils.getInstance().getString(key(user, bookId)).split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    private static String key(User user, String bookId) {
        return "purchased_" + (user == null ? "" : user.userId) + "_" + bookId;
    }
}
