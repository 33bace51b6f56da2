package com.alnedex.hmreader.app.bean;

/**
 * A catalog entry of a book's text: the chapter's id and its index in the book.
 */
public class TextChapterInfo {

    private int chapterId;
    private String chapterIndex;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }
}
