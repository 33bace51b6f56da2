package com.alnedex.hmreader.app.bean;

/**
 * A book's detail from the server.
 */
public class BookDetailInfo {

    private Book book;

    public Book getBook() {
        return book;
    }
}
