package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * The server's answer to a chapter order: the ordered chapter, with its text.
 */
public class OrderChapterInfo implements Serializable {

    public TextChapter textChapter;
}
