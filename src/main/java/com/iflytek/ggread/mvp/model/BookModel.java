/*
 * Loads a book's info, catalog and chapters and hands each result to a RequestJSONCallback. A
 * sourceType of 1 sends signed requests to the MIGU server and parses them with MiGu parsers. Any
 * other value uses the plugin-server ajax endpoints and GuGu parsers. A chapter is read from disk
 * when its file already exists under BookDownloadConstants.PATH_BOOK_CHAPTER and is fetched
 * otherwise. A catalog is built from the download manager's local list when there is no network.
 * Network requests go through RequestManager's enqueue, and the disk paths run as tasks, so no
 * method returns data directly.
 */
package com.iflytek.ggread.mvp.model;

import android.content.Context;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.gugu.GuGuBookParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuCatalogParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuChapterParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBookParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuCatalogParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuChapterParser;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;

import java.io.File;

/**
 * 书籍数据模型
 */

public class BookModel {

    private static final String TAG = "BookModel";

    /**
     * Each URL is built from VersionInfo.PLUGIN_SERVER_URL when the class initializes.
     */
    public static final String BOOK_INFO_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getbaseinfo.ajax";
    public static final String BOOK_CHAPTER = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcharpter.ajax";
    public static final String CATALOG_URL = VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcatalog.ajax";

    /**
     * A file-backed chapter is read by LoadOfflineChapterTask, which gets this model and the
     * caller's callback.
     */
    private void getOfflineChapter(String bookId, int index, RequestJSONCallback<Chapter> callback) {
        LoadOfflineChapterTask loadOfflineChapterTask = new LoadOfflineChapterTask(this, bookId, index, callback);
        loadOfflineChapterTask.execute();
    }

    private void getOnlineChapter(String bookId, int index, int sourceType, RequestJSONCallback<Chapter> callback) {
        // Only 1 selects MiGu; every other sourceType, including 0 and negatives, takes the GuGu
        // branch.
        if (1 == sourceType) {
            String url = VersionInfo.MIGU_SERVER + "/book/chapter";
            // The two MiGu requests differ only in the userid parameter, which is added while
            // SystemInfo reports a login.
            if (SystemInfo.isLogin()) {
                RequestManager.newInstance().get().url(url)
                        .addParams("sourceid", "2")
                        .addParams("bookid", bookId)
                        .addParams("chaptersort", String.valueOf(index))
                        .addParams("userid", SystemInfo.pluginUserlID)
                        .signature(true)
                        .parser(MiGuChapterParser.class)
                        .enqueue(callback);
            } else {
                RequestManager.newInstance().get().url(url)
                        .addParams("sourceid", "2")
                        .addParams("bookid", bookId)
                        .addParams("chaptersort", String.valueOf(index))
                        .signature(true)
                        .parser(MiGuChapterParser.class)
                        .enqueue(callback);
            }
        } else {
            // The GuGu endpoint names the book contentid and sends the chapter number as
            // chapterindex, where MiGu calls it chaptersort.
            RequestManager.newInstance().get().url(BOOK_CHAPTER)
                    .addParams("contentid", bookId)
                    .addParams("chapterindex", String.valueOf(index))
                    .parser(GuGuChapterParser.class)
                    .enqueue(callback);
        }
    }

    /**
     * The same path rule as isChapterDownload, built from the id and index rather than a Chapter.
     */
    private boolean isChapterCached(String bookId, int index) {
        boolean result = false;
        String chapterPath = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, index);
        File chapterFile = new File(chapterPath);
        if (chapterFile.exists()) {
            result = true;
        }
        return result;
    }

    /**
     * A null chapter counts as not downloaded.
     */
    public boolean isChapterDownload(Chapter chapter) {
        boolean result = false;
        if (chapter != null) {
            String chapterPath = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, chapter.getBookId(), chapter.getIndex());
            File chapterFile = new File(chapterPath);
            result = chapterFile.exists();
        }
        return result;
    }

    /**
     * Connectivity alone picks the source. Offline, the catalog comes from the download manager
     * whatever the sourceType.
     */
    public void loadBookCatalog(Context context, String bookId, int sourceType, RequestJSONCallback<Catalog> callback) {
        if (!IflyHelper.isConnectNetwork(context)) {
            LoadOfflineCatalogTask loadOfflineCatalogTask = new LoadOfflineCatalogTask(this, context, bookId, callback);
            loadOfflineCatalogTask.execute();
        } else {
            Logging.d(TAG, "从网络加载书籍(" + bookId + ")目录");
            if (1 == sourceType) {
                String url = VersionInfo.MIGU_SERVER + "/book/catalog";
                // Page 1 with a page size of 100000000 asks for the whole catalog in one request.
                RequestManager.newInstance().get().url(url)
                        .addParams("sourceid", "2")
                        .addParams("bookid", bookId)
                        .addParams("page", "1")
                        .addParams("perpage", "100000000")
                        .signature(true)
                        .parser(MiGuCatalogParser.class)
                        .enqueue(callback);
            } else {
                RequestManager.newInstance().get().url(CATALOG_URL)
                        .addParams("contentid", bookId)
                        .addParams("pageindex", "1")
                        .addParams("pagesize", "100000000")
                        .parser(GuGuCatalogParser.class)
                        .enqueue(callback);
            }
        }
    }

    /**
     * The cache check is a file-exists test on the calling thread. Only the loading that follows
     * is asynchronous.
     */
    public void loadBookChapter(String bookId, int index, int sourceType, RequestJSONCallback<Chapter> callback) {
        if (isChapterCached(bookId, index)) {
            getOfflineChapter(bookId, index, callback);
        } else {
            getOnlineChapter(bookId, index, sourceType, callback);
        }
    }

    /**
     * Book info is always fetched from the network and has no offline path.
     */
    public void loadBookInfo(String bookId, int sourceType, RequestJSONCallback<GuGuBook> callback) {
        if (1 == sourceType) {
            String url = VersionInfo.MIGU_SERVER + "/book/detail";
            RequestManager.newInstance().get().url(url)
                    .addParams("sourceid", "2")
                    .addParams("bookid", bookId)
                    .signature(true)
                    .parser(MiGuBookParser.class)
                    .enqueue(callback);
        } else {
            RequestManager.newInstance().get().url(BOOK_INFO_URL)
                    .addParams("contentid", bookId)
                    .parser(GuGuBookParser.class)
                    .enqueue(callback);
        }
    }


}
