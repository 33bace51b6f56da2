package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

/**
 * Past a book's last chapter: asks the server for the book's catalog again. When it has grown (a
 * serial book gained chapters) the reader takes it and goes on to the next chapter; else it shows
 * the last-chapter tip.
 */
public class ChapterFetcher {

    private final BookReadActivity activity;

    public ChapterFetcher(BookReadActivity activity) {
        this.activity = activity;
    }

    public void fetchNext(String bookId) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getChapterListUrl())
                .addParams("bookId", bookId).addParams("deviceId", IflyHelper.getDeviceId(activity))
                .type(new TypeToken<List<TextChapterInfo>>() {
                }.getType()).callback(new ActionCallback<List<TextChapterInfo>>() {
                    @Override
                    public void onResponse(List<TextChapterInfo> chapters) {
                        if (ListUtils.size(chapters) > ListUtils.size(activity.chapterInfos)) {
                            activity.chapterInfos = chapters;
                            activity.goNextChapter(false);
                        } else {
                            activity.showLastChapterTip();
                        }
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        activity.showLastChapterTip();
                    }
                }));
    }
}
