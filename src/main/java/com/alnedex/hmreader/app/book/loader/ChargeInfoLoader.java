/*
 * Sends one GET with the device id, book id, chapter id and count, and hands the parsed list or
 * the failure to the callback as received. Nothing is kept between calls, so one loader can serve
 * any number of loads.
 */
package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.util.common.IflyHelper;

import java.util.List;

/**
 * Asks the server what runs of a book's chapters from a chapter on cost this device: count
 * chapters, or with -1 each batch size the server offers (the whole book when it charges by book).
 */
public class ChargeInfoLoader {

    /**
     * onChargeInfoLoaded receives the list as parsed, empty or not, with no filtering.
     */
    public interface ChargeInfoCallback {
        void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos);

        void onError(IflyException e);
    }

    /**
     * The chapter's id marks where the priced runs start; count is sent exactly as given.
     */
    public void load(Book book, TextChapter chapter, int count, final ChargeInfoCallback callback) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getChargeInfoUrl())
                .addParams("deviceId", IflyHelper.getDeviceId(HMApp.getApp())).addParams("bookId", book.getBookId())
                .addParams("chapterId", chapter.getChapterId()).addParams("count", count)
                .type(new TypeToken<List<ChaptersChargeInfo>>() {
                }.getType()).callback(new ActionCallback<List<ChaptersChargeInfo>>() {
                    @Override
                    public void onResponse(List<ChaptersChargeInfo> chargeInfos) {
                        callback.onChargeInfoLoaded(chargeInfos);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        // The failure is passed on as is; nothing is retried.
                        callback.onError(exception);
                    }
                }));
    }
}
