package com.alnedex.hmreader.common.config;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

/**
 * The book being listened to, with its text catalog and its audio catalog, as the player service
 * set them when it started playing.
 */
public class ListenConfig {

    private static ListenConfig instance;

    private Book listeningBook;
    private List<TextChapterInfo> chapterInfos;
    private List<AudioChapter> audioChapters;

    public static synchronized ListenConfig getInstance() {
        if (instance == null) {
            instance = new ListenConfig();
        }
        return instance;
    }

    public void setListening(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters) {
        this.listeningBook = book;
        this.chapterInfos = chapterInfos;
        this.audioChapters = audioChapters;
    }

    public Book getListeningBook() {
        return listeningBook;
    }

    public List<TextChapterInfo> getChapterInfos() {
        return chapterInfos;
    }

    public List<AudioChapter> getAudioChapters() {
        return audioChapters;
    }
}
