package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * A chapter of a book's audio; it starts at the text chapter startTextChapterId.
 */
public class AudioChapter {

    private String bookId;
    private int chapterId;
    private String name;
    private String audioUrl;
    private long duration;
    private int startTextChapterId;

    public String getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public int getStartTextChapterId() {
        return startTextChapterId;
    }

    public String absoluteAudioUrl() {
        return AppConfigUtil.getAbsoluteUrl(audioUrl);
    }
}
