package com.alnedex.hmreader.app.bean;

/**
 * Whether the next charged chapters of a book are bought without asking: switch "1" on, "0" off.
 */
public class AutoBuyInfo {

    private String bookId;
    private String bookName;
    private String switchValue;

    public static boolean isAutoBuy(AutoBuyInfo info) {
        return info != null && "1".equals(info.switchValue);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setSwitchValue(String switchValue) {
        this.switchValue = switchValue;
    }
}
