package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.util.AppConfigUtil;

/**
 * A book of the store or the shelf. chargeMode "1" charges by chapter and "2" by book, anything
 * else is free; chargeSys "1" marks a book of the VT9 charge system. The server reports offShelf
 * and updateStatus; the read type, the last read time and the visibility (on the shelf) are this
 * device's own, as are the reading position (the text chapter's 1-based index and the offset in it)
 * and the listening position. It travels in intents as its JSON.
 */
public class Book implements Parcelable {

    public static final String OFF_THE_SHELF = "1";
    public static final int BOOK_READ_TYPE_READ = 1;
    public static final int BOOK_READ_TYPE_AUDIO = 2;
    public static final int BOOK_READ_TYPE_TTS = 3;

    public String bookId;
    public String name;
    public String author;
    /** Index of the first chapter that must be paid. */
    public String startChargeChapter;
    public String chargeMode;
    /** The price of the whole book (chargeMode "2") and its promotion price ("-1" or none: no promotion). */
    public String price;
    public String promotionPrice;
    /** How many chapters the book has now. */
    public int latestChapterCount;
    private String contentId;
    private String chargeSys;
    private boolean hasAudio;
    private String coverUrl;
    private String offShelf;
    private boolean updateStatus;
    private int readType = BOOK_READ_TYPE_READ;
    private long lastReadTime;
    private boolean visibility;
    private int readTextChapterId;
    private int readTextChapterOffset;
    private int listenAudioChapterId;
    private long listenTime;

    public static final Creator<Book> CREATOR = new JsonCreator<>(Book.class);

    public String getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String absoluteCoverUrl() {
        return AppConfigUtil.getAbsoluteUrl(coverUrl);
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public boolean isChargeByChapter() {
        return "1".equals(chargeMode);
    }

    public boolean isChargeByBook() {
        return "2".equals(chargeMode);
    }

    public boolean isFree() {
        return !isChargeByChapter() && !isChargeByBook();
    }

    public String getContentId() {
        return contentId;
    }

    public String getChargeSys() {
        return chargeSys;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean isVt9Book() {
        return "1".equals(chargeSys);
    }

    public String getOffShelf() {
        return offShelf;
    }

    public boolean getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getReadTextChapterId() {
        return readTextChapterId;
    }

    public void setReadTextChapterId(int readTextChapterId) {
        this.readTextChapterId = readTextChapterId;
    }

    public int getReadTextChapterOffset() {
        return readTextChapterOffset;
    }

    public void setReadTextChapterOffset(int readTextChapterOffset) {
        this.readTextChapterOffset = readTextChapterOffset;
    }

    public int getListenAudioChapterId() {
        return listenAudioChapterId;
    }

    public void setListenAudioChapterId(int listenAudioChapterId) {
        this.listenAudioChapterId = listenAudioChapterId;
    }

    public long getListenTime() {
        return listenTime;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public boolean isVisible() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    /** Takes this device's own state of the book from its stored record, e.g. over the server's copy. */
    public void keepLocalState(Book stored) {
        readType = stored.readType;
        lastReadTime = stored.lastReadTime;
        visibility = stored.visibility;
        readTextChapterId = stored.readTextChapterId;
        readTextChapterOffset = stored.readTextChapterOffset;
        listenAudioChapterId = stored.listenAudioChapterId;
        listenTime = stored.listenTime;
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
