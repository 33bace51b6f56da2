package com.alnedex.hmreader.common.widget;

import android.support.v4.app.DialogFragment;

import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * The reader's menu and what its actions ask of the reader screen.
 */
public class ReaderMenu {

    public interface ReaderSettingsCallback {
        void onExit();

        /** 0..1, or negative for the system's brightness. */
        float getScreenBrightness();

        void setScreenBrightness(float brightness);

        TextChapter getCurrentTextChapter();

        /** Night mode turned on or off. */
        void onNightModeChanged(boolean isNightMode);

        void showDialog(DialogFragment dialog, String tag);

        void enterTtsMode();

        void onNextChapter();

        void onStopListening();

        void onOpenDetail();

        /** The chapter slider moved to progress (0..100) of the chapter. */
        void onSeekProgress(int progress);

        void onThemeChanged(String theme);

        void onFontSizeChanged(int size);

        void onOpenBatchDownload();

        void onReadMenuToggled(boolean visible);
    }
}
