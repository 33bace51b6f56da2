package com.alnedex.hmreader.app.bean;

/**
 * A writer whose articles the app lists.
 */
public class Author {

    private String authorId;
    private String name;
    private String iconUrl;

    public String getAuthorId() {
        return authorId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
