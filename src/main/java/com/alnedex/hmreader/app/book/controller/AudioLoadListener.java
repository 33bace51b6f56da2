/*
 * Receives audio catalog, lyric and text results and pushes them into the activity's fields and
 * player control view, while the two failure callbacks only write a debug log and leave both
 * unchanged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;

import java.util.List;

/**
 * Passes audio loader results to the activity's player controls. fromChapterLoader picks which
 * loader counts as the source: the activity's chapterLoader when true, its audioChapterLoader
 * otherwise.
 */
class AudioLoadListener implements ChapterLoader.AudioLoadCallback {

    /**
     * Fixed at construction, but the activity's loader fields are read again at every callback, so
     * replacing one of them later changes which loader's results are accepted.
     */
    final boolean fromChapterLoader;

    final BookReadActivity activity;

    AudioLoadListener(BookReadActivity activity, boolean fromChapterLoader) {
        this.activity = activity;
        this.fromChapterLoader = fromChapterLoader;
    }

    // Results are only applied when they come from the loader this listener belongs to
    @Override
    public void onAudioListLoaded(ChapterLoader loader, List<AudioChapter> audioChapters) {
        if (loader == (this.fromChapterLoader ? this.activity.chapterLoader : this.activity.audioChapterLoader)) {
            // The activity keeps this list as its current audio catalog, and the player view
            // receives the same reference.
            this.activity.audioChapters = audioChapters;
            this.activity.playerControlView.setAudioCatalog(this.activity.audioChapters);
        }
    }

    @Override
    public void onAudioLrcLoaded(ChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc) {
        if (loader == (this.fromChapterLoader ? this.activity.chapterLoader : this.activity.audioChapterLoader)) {
            Log.d("rroe", "onLoadAudioLrcSuccess");
            // The activity's current audio chapter is updated together with the player's chapter
            // and lyric, so the three stay in step.
            this.activity.audioChapter = audioChapter;
            this.activity.playerControlView.setAudioChapter(audioChapter);
            this.activity.playerControlView.setLrc(lrc);
        }
    }

    @Override
    public void onAudioLrcFailed(ChapterLoader loader, IflyException e) {
        Log.d("rroe", "onLoadAudioLrcFailed: " + e);
    }

    @Override
    public void onAudioTextLoaded(ChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc, List<TextChapter> textChapters) {
        // Only the text chapters are forwarded; the audio chapter and lyric passed in here are
        // ignored.
        if (loader == (this.fromChapterLoader ? this.activity.chapterLoader : this.activity.audioChapterLoader)) {
            this.activity.playerControlView.setTextChapters(textChapters);
        }
    }

    @Override
    public void onAudioTextFailed(ChapterLoader loader, AudioChapter audioChapter, AudioLrc lrc, IflyException e) {
        Log.d("rroe", "onLoadAudioTextFailed");
    }
}
