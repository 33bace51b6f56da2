package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.google.gson.Gson;

/**
 * A chapter of a book's audio; it starts at the text chapter startTextChapterId. It travels in
 * intents as its JSON.
 */
public class AudioChapter implements Parcelable {

    public static final Creator<AudioChapter> CREATOR = new Creator<AudioChapter>() {
        @Override
        public AudioChapter createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), AudioChapter.class);
        }

        @Override
        public AudioChapter[] newArray(int size) {
            return new AudioChapter[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
