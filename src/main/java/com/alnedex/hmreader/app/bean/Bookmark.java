package com.alnedex.hmreader.app.bean;

/**
 * A place marked in a book: the chapter (its 1-based index and name), the offset in its text, the
 * chapter's length, and the sentence found there.
 */
public class Bookmark {

    private String bookId;
    private int chapterIndex;
    private String chapterName;
    private int offset;
    private int total;
    private String label;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "Bookmark{" + bookId + " " + chapterIndex + " " + chapterName + " " + offset + "/" + total + " " + label + "}";
    }
}
