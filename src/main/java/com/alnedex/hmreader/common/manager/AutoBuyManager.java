package com.alnedex.hmreader.common.manager;

import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * Each book's auto-buy switch, kept in the preferences (one entry a book).
 */
public class AutoBuyManager {

    private static AutoBuyManager instance;

    private final Gson gson = new Gson();

    public static synchronized AutoBuyManager getInstance() {
        if (instance == null) {
            instance = new AutoBuyManager();
        }
        return instance;
    }

    /** The book's switch; null when none was saved. */
    public AutoBuyInfo getAutoBuyInfo(String bookId) {
        return gson.fromJson(PreferenceUtils.getInstance().getString("auto_buy_" + bookId), AutoBuyInfo.class);
    }

    public boolean isAutoBuy(String bookId) {
        return AutoBuyInfo.isAutoBuy(getAutoBuyInfo(bookId));
    }

    public void saveAutoBuyInfo(AutoBuyInfo info) {
        PreferenceUtils.getInstance().putString("auto_buy_" + info.getBookId(), gson.toJson(info));
    }
}
