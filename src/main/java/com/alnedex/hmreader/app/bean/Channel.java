package com.alnedex.hmreader.app.bean;

/**
 * A bookstore channel: a tab of the bookstore whose content is the web page at url.
 */
public class Channel {

    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
