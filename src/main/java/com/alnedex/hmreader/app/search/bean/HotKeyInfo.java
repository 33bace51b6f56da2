package com.alnedex.hmreader.app.search.bean;

/**
 * A key the server offers to search; source "0" marks a hot one.
 */
public class HotKeyInfo {

    private String name;
    private String source;

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }
}
