package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * The lyrics of an audio chapter: for each line, where it starts and ends in the text (a chapter's
 * index plus the share of that chapter read, e.g. 3.25) and when it is heard ("mm:ss").
 */
public class AudioLrc {

    private List<LrcLine> lrcItemList;

    public List<LrcLine> getLrcItemList() {
        return lrcItemList;
    }

    public static class LrcLine {
        private float fromChapterOffset;
        private float toChapterOffset;
        private String time;

        public float getFromChapterOffset() {
            return fromChapterOffset;
        }

        public float getToChapterOffset() {
            return toChapterOffset;
        }

        public String getTime() {
            return time;
        }
    }
}
