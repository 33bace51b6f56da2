package com.alnedex.hmreader.app.bean;

/**
 * A tab of the main screen as the server lists it: its id names the page it opens (e.g.
 * "bookstore"), its name is the label.
 */
public class TabInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
