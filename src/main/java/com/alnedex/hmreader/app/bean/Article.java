package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * An author's article, read or listened to.
 */
public class Article {

    private String articleId;
    private String title;
    private String author;
    private String authorId;
    private String coverUrl;
    private String audioUrl;
    private long audioDuration;
    private long updateTime;

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String absoluteCoverUrl() {
        return AppConfigUtil.getAbsoluteUrl(coverUrl);
    }

    public String absoluteAudioUrl() {
        return AppConfigUtil.getAbsoluteUrl(audioUrl);
    }
}
