/*
 * Holds one article's fields with getters and turns its stored cover and audio paths into full
 * URLs through AppConfigUtil. Parceling goes through JsonCreator, which writes the whole object as
 * one Gson string and reads it back into an Article.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * An author's article, read or listened to. It travels in binder calls as its JSON.
 */
public class Article implements Parcelable {

    /**
     * Parcelable looks up this public static CREATOR; it rebuilds the Article from the string that
     * writeToParcel wrote.
     */
    public static final Creator<Article> CREATOR = new JsonCreator<>(Article.class);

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

    /**
     * Computed on each call rather than stored, so it uses whatever base AppConfigUtil resolves at
     * that moment.
     */
    public String absoluteCoverUrl() {
        return AppConfigUtil.getAbsoluteUrl(coverUrl);
    }

    public String absoluteAudioUrl() {
        return AppConfigUtil.getAbsoluteUrl(audioUrl);
    }

    @Override
    public int describeContents() {
        // Only a string is written and no file descriptors, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(this, dest);
    }
}
