package com.alnedex.hmreader.app.mine.manager;

import com.alnedex.hmreader.app.bean.OppContent;
import com.alnedex.hmreader.common.util.StatLogger;

import java.util.HashMap;

/**
 * Reports what the user does with an operation entry to the stats: a click, or another event by
 * its number.
 */
public class OppContentStatistics {

    public void recordClick(OppContent content) {
        recordEvent(1, content);
    }

    public static void recordEvent(int event, OppContent content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("i_event", String.valueOf(event));
        map.put("d_oppid", content.generateId(content));
        StatLogger.logEvent("OPP_CONTENT", map);
    }
}
