package com.alnedex.hmreader.common.util;

import android.text.TextUtils;

import com.iflytek.sunflower.FlowerCollector;

/**
 * Page time and events for the analytics SDK: each page is reported when it comes to the front and
 * when it leaves.
 */
public class EventLogger {

    public static void startPage(String page) {
        FlowerCollector.onPageStart(page);
    }

    public static void endPage(String page) {
        FlowerCollector.onPageEnd(page);
    }

    /** An event of a page, with its values joined by "|", e.g. "PAGE_RECHARGE" "6". */
    public static void logEvent(String page, String... values) {
        FlowerCollector.onEvent(page, TextUtils.join("|", values));
    }

    public static void logClick(String page, String value) {
        logEvent(page, "CLICK", value);
    }
}
