package com.alnedex.hmreader.common.config;

import android.content.Context;
import android.graphics.Paint;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.common.util.FontManager;
import com.alnedex.hmreader.common.util.ResourcesHolder;
import com.iflytek.lab.util.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The reader's settings, kept in the app's settings: the page's theme (night mode shows the
 * "night" one over the chosen one), the font size, the flip mode, volume-key paging and whether the
 * first-read guide has been seen; and the page that the text is laid out for, which the page view
 * sets as it is measured.
 */
public class ReaderConfig {

    public static final String KEY_NIGHT_MODE = "night_mode";
    public static final String KEY_FIRST_READ = "first_read";
    private static final String KEY_THEME = "read_theme";
    private static final String KEY_FONT_SIZE = "read_font_size";
    private static final String KEY_FLIP_MODE = "flip_mode";
    private static final String KEY_VOLUME_KEY_FLIP = "volume_key_flip";
    public static final int DEFAULT_FONT_SIZE = 18;

    private static final List<ReadTheme> themes = Arrays.asList(
            new ReadTheme("white", 0xFFFFFFFF, 0xFF333333),
            new ReadTheme("yellow", 0xFFF3E9CC, 0xFF4A3B22),
            new ReadTheme("green", 0xFFCDE6CF, 0xFF1F3A22),
            new ReadTheme("blue", 0xFFD3E3F1, 0xFF1B2D40),
            new ReadTheme("dark_blue", 0xFF1E2B3C, 0xFFB9C6D4),
            new ReadTheme("night", 0xFF121212, 0xFF7A7A7A));

    private static int pageWidth;
    private static int pageHeight;

    public static List<ReadTheme> getThemes() {
        return themes;
    }

    /** The theme of that name; the first one for an unknown name. */
    public static ReadTheme getTheme(String name) {
        for (ReadTheme theme : themes) {
            if (theme.getName().equals(name)) {
                return theme;
            }
        }
        return themes.get(0);
    }

    /** The page's theme now: "night" in night mode, else the chosen one. */
    public static ReadTheme getReadTheme() {
        return getTheme(PreferenceUtils.getInstance().getBoolean(KEY_NIGHT_MODE) ? "night" : PreferenceUtils.getInstance().getString(KEY_THEME));
    }

    public static void setThemeName(String name) {
        PreferenceUtils.getInstance().putString(KEY_THEME, name);
    }

    public static boolean isNightMode(Context context) {
        return PreferenceUtils.getInstance().getBoolean(KEY_NIGHT_MODE);
    }

    /** The font size in sp. */
    public static int getFontSize() {
        int size = PreferenceUtils.getInstance().getInt(KEY_FONT_SIZE);
        return size > 0 ? size : DEFAULT_FONT_SIZE;
    }

    public static void setFontSize(int size) {
        PreferenceUtils.getInstance().putInt(KEY_FONT_SIZE, size);
    }

    public static Paint getTextPaint() {
        return FontManager.getInstance().getPaint();
    }

    public static int getFlipMode() {
        return PreferenceUtils.getInstance().getInt(KEY_FLIP_MODE);
    }

    public static boolean isVolumeKeyFlipEnabled() {
        return PreferenceUtils.getInstance().getBoolean(KEY_VOLUME_KEY_FLIP, true);
    }

    /** Until the first-read guide has been closed once. */
    public static boolean isFirstRead(Context context) {
        return !PreferenceUtils.getInstance().getBoolean(KEY_FIRST_READ);
    }

    public static void setPageSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
    }

    public static int getPageWidth() {
        return pageWidth;
    }

    public static int getPageHeight() {
        return pageHeight;
    }

    public static int getPagePaddingHorizontal() {
        return ResourcesHolder.getInstance().getResources().getDimensionPixelSize(R.dimen.book_page_padding_horizontal);
    }

    public static int getPagePaddingVertical() {
        return ResourcesHolder.getInstance().getResources().getDimensionPixelSize(R.dimen.book_page_padding_vertical);
    }
}
