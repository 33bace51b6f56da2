package com.alnedex.hmreader.app.bean;

/**
 * One cell of the shelf: a book (showType 1), an activity tile or the add-book tile (showType 0).
 * Cells sort by their last read time, the newest first.
 */
public class ShelfInfo implements Comparable<ShelfInfo> {

    public Book book;
    public OppContent oppContent;
    public long lastReadTime;
    public int showType;

    public ShelfInfo() {
    }

    public ShelfInfo(Book book) {
        this.book = book;
        this.lastReadTime = book.getLastReadTime();
        this.showType = 1;
    }

    public ShelfInfo(OppContent oppContent) {
        this.oppContent = oppContent;
        this.lastReadTime = oppContent.lastReadTime;
    }

    @Override
    public int compareTo(ShelfInfo other) {
        return Long.compare(other.lastReadTime, lastReadTime);
    }
}
