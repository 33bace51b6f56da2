/*
 * Describes one audio chapter of a book with getters and resolves its audio path through
 * AppConfigUtil. Two chapters are equal when their chapterId matches and their bookId matches as
 * text. Parceling writes the whole object as one JSON string through JsonCreator.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * A chapter of a book's audio; it starts at the text chapter startTextChapterId. It travels in
 * intents as its JSON.
 */
public class AudioChapter implements Parcelable {

    public static final Creator<AudioChapter> CREATOR = new JsonCreator<>(AudioChapter.class);

    private String bookId;
    private int chapterId;
    private String name;
    private String audioUrl;
    private long duration;
    private int startTextChapterId;

    public String getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public int getStartTextChapterId() {
        return startTextChapterId;
    }

    public String absoluteAudioUrl() {
        return AppConfigUtil.getAbsoluteUrl(audioUrl);
    }

    /** The same chapter of the same book. */
    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null bookId into "null", so two chapters that both lack a bookId
        // compare equal without a separate null check.
        return other instanceof AudioChapter && chapterId == ((AudioChapter) other).chapterId
                && String.valueOf(bookId).equals(String.valueOf(((AudioChapter) other).bookId));
    }

    @Override
    public int hashCode() {
        // Uses chapterId alone, which equals also compares, so equal chapters always share a hash;
        // chapters of different books with the same id only collide.
        return chapterId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(this, dest);
    }
}
