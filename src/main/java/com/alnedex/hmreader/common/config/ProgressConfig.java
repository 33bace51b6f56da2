/*
 * Stores how far each audio chapter was heard, in ms, in the app's settings through
 * PreferenceUtils, under one key per book and chapter.
 */
package com.alnedex.hmreader.common.config;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * Where each audio chapter was last heard, in ms, kept in the app's settings.
 */
public class ProgressConfig {

    private static ProgressConfig instance;

    public static synchronized ProgressConfig getInstance() {
        if (instance == null) {
            instance = new ProgressConfig();
        }
        return instance;
    }

    private static String key(AudioChapter chapter) {
        // The key is unique per book and chapter, e.g. book "b7", chapter 12 gives
        // "audio_progress_b7_12".
        return "audio_progress_" + chapter.getBookId() + "_" + chapter.getChapterId();
    }

    /**
     * A new position replaces the one stored before for that chapter.
     */
    public void setProgress(AudioChapter chapter, int position) {
        PreferenceUtils.getInstance().putInt(key(chapter), position);
    }

    public int getProgress(AudioChapter chapter) {
        return PreferenceUtils.getInstance().getInt(key(chapter));
    }
}
