package com.alnedex.hmreader.common.util;

import com.iflytek.sunflower.FlowerCollector;

/**
 * Page time for the analytics SDK: each page is reported when it comes to the front and when it
 * leaves.
 */
public class EventLogger {

    public static void startPage(String page) {
        FlowerCollector.onPageStart(page);
    }

    public static void endPage(String page) {
        FlowerCollector.onPageEnd(page);
    }
}
