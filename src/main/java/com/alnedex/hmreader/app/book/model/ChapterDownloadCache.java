/*
 * Maps a book's chapter page to a JSON cache file and fetches that page of chapter download info
 * over the network. loadChapterList passes each call to requestChapterList. requestChapterList
 * enqueues a GET with the user, book, page and charge-switch parameters and leaves the result to
 * the caller's callback. saveChapterList writes response text to the page's cache file only when
 * that file is absent or more than 15 minutes old. getCachePath derives the file name from the
 * chapter range the page covers.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Desc: 分片章节下载信息缓存
 */
public class ChapterDownloadCache {

    public void loadChapterList(final String userId, final String bookId, final int pageNum, final int pageSize, final ActionCallback<List<TextChapterDownloadInfo>> callback) {
        File file = new File(getCachePath(bookId, pageNum, pageSize));
        // lastModified is 0 for a file that does not exist, so a missing cache counts as older
        // than any limit.
        long lastModified = file.lastModified();
        // 15 minutes in milliseconds: 1000 * 60 * 15 = 900000, which fits in an int.
        long late = 1000 * 60 * 15;
        long now = System.currentTimeMillis();
        if(now - lastModified > late) {
            requestChapterList(userId, bookId, pageNum, pageSize, callback);
        }else {
            requestChapterList(userId, bookId, pageNum, pageSize, callback);
        }
    }

    
    /**
     * 从网络获取列表
     * @param userId 用户ID
     * @param bookId 书籍ID
     * @param pageNum 分页页码
     * @param callback 回调
     */
    private void requestChapterList(final String userId, final String bookId, final int pageNum, final int pageSize, ActionCallback<List<TextChapterDownloadInfo>> callback) {
        Request request = Request.newInstance().get().zip(true).
                url(UrlConfig.getChapterDownloadInfoUrl()).
                addParams("userId", userId).
                addParams("bookId", bookId).
                addParams("pageNum", pageNum).
                addParams("pageSize", pageSize).
                addParams("cs", AppConfigUtil.getConfig().getChargeSwitch()).
                dataNode("chapterUrls").
                callback(callback);
        // Returns as soon as the request is queued; the list reaches the caller only through the
        // callback.
        RequestManager.getInstance().enqueue(request);
    }
    
    /**
     * 写入列表缓存
     * @param content
     * @param bookId
     * @param pageNum
     */
    public void saveChapterList(String bookId, int pageNum, int pageSize, String content) {
        String cachePath = getCachePath(bookId, pageNum, pageSize);
        File file = new File(cachePath);
        long lastModified = file.lastModified();
        long late = 1000 * 60 * 15;
        long now = System.currentTimeMillis();
        // A file written within the last 15 minutes is left as is, so repeated saves in that
        // window keep the first content.
        if(now - lastModified > late) {
            try {
                FileUtils.writeDataToFile(cachePath, content);
            } catch (IOException e) {
                // Write failures are only printed; the caller gets no signal.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取缓存文件路径
     * @param bookId 书籍ID
     * @param pageNum 分页页码
     * @return
     */
    private static String getCachePath(String bookId, int pageNum, int pageSize) {
        File dir = HMApp.getApp().getExternalCacheDir();
        File httpCache = new File(dir, "http");
        if (!httpCache.exists()) httpCache.mkdirs();
        // pageNum is 1-based: pageNum 3 with pageSize 20 gives chapters 41 to 60 and the file
        // <bookId>_text_chapter_download_info_41_60.json.
        int fromChapterNumber = ((pageNum - 1) * pageSize) + 1;
        int toChapterNumber = fromChapterNumber + pageSize - 1;
        String finalFilePath = httpCache.getAbsolutePath();
        String fileName = bookId + "_text_chapter_download_info_" + fromChapterNumber + "_" + toChapterNumber+ ".json";
        File file = new File(finalFilePath, fileName);
        return file.getAbsolutePath();
    }
}
