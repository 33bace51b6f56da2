package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * A book of the store or the shelf. chargeMode "1" charges by chapter and "2" by book, anything
 * else is free; chargeSys "1" marks a book of the VT9 charge system. The server reports offShelf
 * and updateStatus; the read type, the last read time and the visibility (on the shelf) are this
 * device's own.
 */
public class Book {

    public static final String OFF_THE_SHELF = "1";
    public static final int BOOK_READ_TYPE_READ = 1;
    public static final int BOOK_READ_TYPE_AUDIO = 2;
    public static final int BOOK_READ_TYPE_TTS = 3;

    public String bookId;
    public String name;
    public String author;
    /** Index of the first chapter that must be paid. */
    public String startChargeChapter;
    public String chargeMode;
    private String chargeSys;
    private String coverUrl;
    private String offShelf;
    private boolean updateStatus;
    private int readType = BOOK_READ_TYPE_READ;
    private long lastReadTime;
    private boolean visibility;

    public String getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String absoluteCoverUrl() {
        return AppConfigUtil.getAbsoluteUrl(coverUrl);
    }

    public boolean isChargeByChapter() {
        return "1".equals(chargeMode);
    }

    public boolean isChargeByBook() {
        return "2".equals(chargeMode);
    }

    public boolean isFree() {
        return !isChargeByChapter() && !isChargeByBook();
    }

    public boolean isVt9Book() {
        return "1".equals(chargeSys);
    }

    public String getOffShelf() {
        return offShelf;
    }

    public boolean getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getReadType() {
        return readType;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public boolean isVisible() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    /** Takes this device's own state of the book from its stored record, e.g. over the server's copy. */
    public void keepLocalState(Book stored) {
        readType = stored.readType;
        lastReadTime = stored.lastReadTime;
        visibility = stored.visibility;
    }
}
