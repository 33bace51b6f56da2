package com.alnedex.hmreader.app.search.bean;

/**
 * A keyword the server suggests for what has been typed.
 */
public class SuggestInfo {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
