package com.alnedex.hmreader.app.page;

/**
 * The page something was shown on, by its statistics name.
 */
public class PageInfo {

    private final String name;

    public PageInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
