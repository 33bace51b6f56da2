package com.alnedex.hmreader.common.util;

import android.text.TextUtils;

import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;

/**
 * The reader's pages and events for the analytics SDK; an event's values go as "key=value" pairs.
 */
public class StatUtils {

    public static void onPageStart(String page) {
        FlowerCollector.onPageStart(page);
    }

    public static void onPageEnd(String page) {
        FlowerCollector.onPageEnd(page);
    }

    public static void onEvent(String event, HashMap<String, String> values) {
        FlowerCollector.onEvent(event, String.valueOf(values));
    }

    /** An event that lasts: its start, with its values, then its end. */
    public static void onEventStart(String event, HashMap<String, String> values) {
        FlowerCollector.onEvent(event, "start " + values);
    }

    public static void onEventEnd(String event) {
        FlowerCollector.onEvent(event, "end");
    }

    /** A download of a book's chapters: the book, the kind ("1" text) and the first chapter's id. */
    public static void onDownloadEvent(String bookId, String type, String chapterId) {
        FlowerCollector.onEvent("EVENT_DOWNLOAD", TextUtils.join("|", new String[]{bookId, type, chapterId}));
    }
}
