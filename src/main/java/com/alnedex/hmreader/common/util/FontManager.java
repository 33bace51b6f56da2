package com.alnedex.hmreader.common.util;

import android.graphics.Paint;

import com.alnedex.hmreader.common.config.ReaderConfig;

/**
 * The paint that the reader's text is laid out and drawn with, at the chosen font size (sp).
 */
public class FontManager {

    private static FontManager instance;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
            instance.setFontSize(ReaderConfig.getFontSize());
        }
        return instance;
    }

    public void setFontSize(int size) {
        paint.setTextSize(size * ResourcesHolder.getInstance().getResources().getDisplayMetrics().scaledDensity);
    }

    public Paint getPaint() {
        return paint;
    }
}
