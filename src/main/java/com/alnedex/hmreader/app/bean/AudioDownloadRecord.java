package com.alnedex.hmreader.app.bean;

/**
 * The owner (a book or an author) of downloaded audio, as the downloads list shows it.
 */
public class AudioDownloadRecord {

    public String outerId;
    public String outerTitle;
    public String outerSubtitle;
    public String outerThumb;
    /** "book" or "author". */
    public String outerType;
    public long lastDownloadTime;

    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }

    public void setOuterTitle(String outerTitle) {
        this.outerTitle = outerTitle;
    }

    public void setOuterSubtitle(String outerSubtitle) {
        this.outerSubtitle = outerSubtitle;
    }

    public void setOuterThumb(String outerThumb) {
        this.outerThumb = outerThumb;
    }

    public void setOuterType(String outerType) {
        this.outerType = outerType;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }
}
