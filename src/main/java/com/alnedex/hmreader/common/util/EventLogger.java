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

    /**
     * The buy screen shown or its button tapped, for reading or (Play) listening: the book, "1"
     * (or "2" for a VT9 book), the charge mode, chapter count, amount and balance.
     */
    public static void logChargeShow(String bookId, String type, String chargeMode, String chargeNum, String payAmount, String balance) {
        logEvent("PAGE_CHARGE", "SHOW", bookId, type, chargeMode, chargeNum, payAmount, balance);
    }

    public static void logChargeClick(String bookId, String type, String chargeMode, String chargeNum, String payAmount, String balance) {
        logEvent("PAGE_CHARGE", "CLICK", bookId, type, chargeMode, chargeNum, payAmount, balance);
    }

    public static void logPlayChargeShow(String bookId, String type, String chargeMode, String chargeNum, String payAmount, String balance) {
        logEvent("PAGE_PLAY_CHARGE", "SHOW", bookId, type, chargeMode, chargeNum, payAmount, balance);
    }

    public static void logPlayChargeClick(String bookId, String type, String chargeMode, String chargeNum, String payAmount, String balance) {
        logEvent("PAGE_PLAY_CHARGE", "CLICK", bookId, type, chargeMode, chargeNum, payAmount, balance);
    }
}
