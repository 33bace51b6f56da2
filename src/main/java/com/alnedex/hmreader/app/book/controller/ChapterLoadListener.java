/*
 * Serves chapter load requests from the book view: it filters out ids at or below zero, stores a
 * ChapterLoadCallback on the activity, and either asks ChapterOrderer to load the chapter directly
 * or goes through a login check first. Chapter metadata comes from the activity's in-memory
 * chapterInfos when the requested book matches the activity's book, with BookChapterManager as the
 * fallback.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.util.common.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.util.log.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.ChapterFetcher;
import com.alnedex.hmreader.app.book.loader.ChapterOrderer;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.db.BookChapterManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadedCallback;

import java.util.Iterator;

class ChapterLoadListener implements BookView.OnChapterLoadListener {

    final BookReadActivity activity;

    ChapterLoadListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loadChapter(Book book, int chapterId, int chapterIndexOffset, boolean isCurrentChapter, boolean isFlipToNext, ChapterLoadedCallback callback, String flag) {
        Logging.d("jdoe", "loading chapter bookId=" + book.bookId + " chapterId=" + chapterId + " chapterIndex=" + chapterIndexOffset + " isCurrentChapter=" + isCurrentChapter + " isFlipToNext=" + isFlipToNext + " comeFrom=" + flag);
        // A non-positive id means there is no chapter in the flip direction; only a
        // current-chapter request reacts, with a first-chapter toast when flipping back, a fetch
        // of the next chapter when flipping forward with auto-load on and a network, or a
        // last-chapter tip otherwise, while other requests just return.
        if (chapterId <= 0) {
            if (isCurrentChapter) {
                if (!isFlipToNext) {
                    if (ReaderConfig.isFirstRead(this.activity)) {
                        this.activity.showToast(R.string.first_chapter);
                    } else {
                        this.activity.showToast(R.string.first_chapter);
                    }
                } else if (AppConfigUtil.isAutoLoadNextEnabled() && IflyHelper.isConnectNetwork(this.activity)) {
                    new ChapterFetcher(this.activity).fetchNext(book.getBookId());
                } else {
                    this.activity.showLastChapterTip();
                }
            }
            return;
        }
        ChapterOrderer orderer = ChapterOrderer.getInstance(this.activity);
        // The callback is stored on the activity before loading, so each new request replaces the
        // previous one there.
        this.activity.readStateListener = new ChapterLoadCallback(this, isCurrentChapter, callback, chapterIndexOffset, book, flag);
        TextChapterInfo chapterInfo = getChapterInfo(book, chapterId);
        // Loads directly unless all of these hold: info found, book isVt9Book, chapter unpaid,
        // current chapter, and autoBuy off. Example: an unpaid current chapter with autoBuy false
        // goes to the login path, while the same chapter with autoBuy true loads straight away.
        if (chapterInfo == null || !book.isVt9Book() || !chapterInfo.isUnpaid() || !isCurrentChapter || AppConfigUtil.autoBuy) {
            orderer.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterIndexOffset, this.activity.readStateListener);
        } else {
            // Unpaid chapter of the current page: require login before ordering it
            LoginHelper.checkLogin(this.activity, this.activity, new BuyResultListener(this, orderer, book, chapterId, chapterIndexOffset));
        }
    }

    @Override
    public TextChapterInfo getChapterInfo(Book book, int chapterId) {
        TextChapterInfo chapterInfo = null;
        if (!(book == null || this.activity.book == null)) {
            // The in-memory list is used only when the book id and isVt9Book flag match the
            // activity's book and the list is non-empty; any mismatch queries the database.
            if (!book.getBookId().equals(this.activity.book.getBookId()) || book.isVt9Book() != this.activity.book.isVt9Book() || ListUtils.isEmpty(this.activity.chapterInfos)) {
                chapterInfo = BookChapterManager.getInstance().getChapterInfo(book.getBookId(), book.isVt9Book(), chapterId);
            } else {
                Iterator iterator = this.activity.chapterInfos.iterator();
                // Linear scan by chapter id; if no entry matches, the database is queried rather
                // than returning the last entry scanned.
                while (iterator.hasNext()) {
                    chapterInfo = (TextChapterInfo) iterator.next();
                    if (chapterInfo != null && chapterInfo.getChapterId() == chapterId) {
                        Logging.d("rroe", "find the chapterId: " + chapterId);
                        return chapterInfo;
                    }
                }
                return BookChapterManager.getInstance().getChapterInfo(book.getBookId(), book.isVt9Book(), chapterId);
            }
        }
        // Null when either the requested book or the activity's book is null.
        return chapterInfo;
    }

    @Override
    public TextChapterInfo getFirstChapterInfo(Book book) {
        TextChapterInfo chapterInfo = null;
        if (!(book == null || this.activity.book == null)) {
            // Unlike getChapterInfo, a null bookId on the requested book counts as a match; the
            // first list entry is used, with the database default when that entry is null.
            if ((book.bookId == null || book.bookId.equals(this.activity.book.bookId)) && book.isVt9Book() == this.activity.book.isVt9Book() && !ListUtils.isEmpty(this.activity.chapterInfos)) {
                chapterInfo = this.activity.chapterInfos.get(0);
                if (chapterInfo == null) {
                    return BookChapterManager.getInstance().getDefaultChapterInfo(book.getBookId(), book.isVt9Book());
                }
            } else {
                chapterInfo = BookChapterManager.getInstance().getDefaultChapterInfo(book.getBookId(), book.isVt9Book());
            }
        }
        return chapterInfo;
    }
}
