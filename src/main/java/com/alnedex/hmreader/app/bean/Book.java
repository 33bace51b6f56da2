package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * A book of the store or the shelf. chargeMode "1" charges by chapter and "2" by book, anything
 * else is free; chargeSys "1" marks a book of the VT9 charge system.
 */
public class Book {

    public String bookId;
    public String name;
    public String author;
    /** Index of the first chapter that must be paid. */
    public String startChargeChapter;
    public String chargeMode;
    private String chargeSys;
    private String coverUrl;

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
}
