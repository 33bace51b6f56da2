package com.alnedex.hmreader.app.bean;

/**
 * A recommendation the reader shows: the web page that presents it, and the book it was shown in.
 */
public class TextBooksRecommendedInfo {

    private String bookId;
    private String h5Url;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getH5Url() {
        return h5Url;
    }
}
