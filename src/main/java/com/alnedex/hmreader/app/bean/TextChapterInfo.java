package com.alnedex.hmreader.app.bean;

/**
 * A catalog entry of a book's text: the chapter's id, its index in the book and its name, and
 * whether it is a charged chapter that this device has not ordered.
 */
public class TextChapterInfo {

    private int chapterId;
    private String chapterIndex;
    private String name;
    private boolean unpaid;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public String getName() {
        return name;
    }

    public boolean isUnpaid() {
        return unpaid;
    }
}
