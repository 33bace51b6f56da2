package com.alnedex.hmreader.app.bean;

/**
 * A chapter of a book's text.
 */
public class TextChapter {

    public int chapterId;
}
