/*
 * Builds the reading menu from the read_menu layout and routes every tap and slider move to one
 * handler. Clicks on known ids call the ReaderSettingsCallback, theme buttons added at
 * construction carry their theme name as a tag, and any other click, including one on the menu's
 * own backdrop, hides the menu. The callback must be set through setReadMenuViewInterface before
 * show, hide, a click or a brightness drag, since each calls it without a null check. show reads
 * the current brightness into its slider each time the menu opens.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.common.config.ReaderConfig;

/**
 * The reader's menu over the page: back, the batch download, the book's detail and listening above; the
 * chapter's name and slider, the next chapter, the brightness, the themes (the last one is night
 * mode), the font size, a bookmark and an error report below. The menu's actions go to the reader
 * screen's ReaderSettingsCallback; the bookmark and the error report go out as local broadcasts.
 */
public class ReadMenuView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String ACTION_ADD_BOOKMARK = "com.alnedex.hmreader.action.ADD_BOOKMARK";
    public static final String ACTION_REMOVE_BOOKMARK = "com.alnedex.hmreader.action.REMOVE_BOOKMARK";
    public static final String ACTION_REPORT_ERROR = "com.alnedex.hmreader.action.REPORT_ERROR";
    private static final int MIN_FONT_SIZE = 12;
    private static final int MAX_FONT_SIZE = 30;
    private static final int FONT_STEP = 2;

    /** Told the font size after it changed. */
    public interface OnFontChangedListener {
        void onFontChanged(int size);
    }

    private final TextView bookNameView;
    private final TextView chapterNameView;
    private final SeekBar chapterSeek;
    private final SeekBar brightnessSeek;
    private ReaderMenu.ReaderSettingsCallback callback;
    private OnFontChangedListener fontListener;

    public ReadMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.read_menu, this);
        bookNameView = (TextView) findViewById(R.id.menu_book_name);
        chapterNameView = (TextView) findViewById(R.id.menu_chapter_name);
        chapterSeek = (SeekBar) findViewById(R.id.menu_chapter_seek);
        brightnessSeek = (SeekBar) findViewById(R.id.menu_brightness);
        chapterSeek.setOnSeekBarChangeListener(this);
        brightnessSeek.setOnSeekBarChangeListener(this);
        for (int id : new int[]{R.id.menu_back, R.id.menu_download, R.id.menu_detail, R.id.menu_listen, R.id.menu_next_chapter,
                R.id.menu_font_smaller, R.id.menu_font_bigger, R.id.menu_bookmark, R.id.menu_feedback}) {
            findViewById(id).setOnClickListener(this);
        }
        ViewGroup themes = (ViewGroup) findViewById(R.id.menu_themes);
        // One equal-width button per theme, painted in that theme's colours; the tag is what
        // onClick uses to tell theme buttons from the fixed ones.
        for (ReadTheme theme : ReaderConfig.getThemes()) {
            Button button = new Button(context);
            button.setText(R.string.menu_theme_sample);
            button.setTag(theme.getName());
            button.setBackgroundColor(theme.getBackgroundColor());
            button.setTextColor(theme.getTextColor());
            button.setOnClickListener(this);
            themes.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // A tap on the menu's own area outside its controls reaches the final else in onClick and
        // hides the menu.
        setOnClickListener(this);
    }

    public void setReadMenuViewInterface(ReaderMenu.ReaderSettingsCallback callback) {
        this.callback = callback;
    }

    public void setOnFontChangedListener(OnFontChangedListener listener) {
        fontListener = listener;
    }

    public void setBookName(String name) {
        bookNameView.setText(name);
    }

    public void setChapterName(String name) {
        chapterNameView.setText(name);
    }

    /** The slider's place in the chapter, 0..100. */
    public void setChapterProgress(int progress) {
        chapterSeek.setProgress(progress);
    }

    /** There is no button for the chapter before: the slider reaches the chapter's start. */
    public void setChapterButtonsEnabled(boolean hasPrevious, boolean hasNext) {
        findViewById(R.id.menu_next_chapter).setEnabled(hasNext);
    }

    public void setBatchDownloadVisible(boolean visible) {
        findViewById(R.id.menu_download).setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        float brightness = callback.getScreenBrightness();
        // A negative brightness means the system's setting, which the slider cannot show, so the
        // slider is put at its middle; otherwise the 0..1 value is scaled to the slider, e.g. 0.4
        // on a max of 100 gives 40.
        brightnessSeek.setProgress(brightness < 0 ? brightnessSeek.getMax() / 2 : (int) (brightness * brightnessSeek.getMax()));
        setVisibility(VISIBLE);
        callback.onReadMenuToggled(true);
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
        callback.onReadMenuToggled(false);
    }

    public void hide() {
        hide(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.menu_back) {
            callback.onExit();
        } else if (id == R.id.menu_download) {
            callback.onOpenBatchDownload();
        } else if (id == R.id.menu_detail) {
            callback.onOpenDetail();
        } else if (id == R.id.menu_listen) {
            callback.enterTtsMode();
        } else if (id == R.id.menu_next_chapter) {
            callback.onNextChapter();
        } else if (id == R.id.menu_font_smaller || id == R.id.menu_font_bigger) {
            // The new size is only applied when it stays in range: at 28, bigger gives 30 and is
            // applied; at 30, bigger gives 32 and nothing happens. The callback is told first,
            // then the optional listener.
            int size = ReaderConfig.getFontSize() + (id == R.id.menu_font_bigger ? FONT_STEP : -FONT_STEP);
            if (size >= MIN_FONT_SIZE && size <= MAX_FONT_SIZE) {
                callback.onFontSizeChanged(size);
                if (fontListener != null) {
                    fontListener.onFontChanged(size);
                }
            }
        } else if (id == R.id.menu_bookmark || id == R.id.menu_feedback) {
            // Both actions close the menu and then go out as local broadcasts, which only
            // receivers registered in this app's process get.
            hide();
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(id == R.id.menu_bookmark ? ACTION_ADD_BOOKMARK : ACTION_REPORT_ERROR));
        } else if (view.getTag() != null) {
            String theme = (String) view.getTag();
            // The night theme is not saved as the theme name, so the day theme picked before it
            // stays saved; every theme button still reports night on or off and the theme name to
            // the callback.
            boolean night = "night".equals(theme);
            if (!night) {
                ReaderConfig.setThemeName(theme);
            }
            callback.onNightModeChanged(night);
            callback.onThemeChanged(theme);
        } else {
            hide();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar == brightnessSeek) {
            // Progress 0 is sent as 1, so the value given is always above 0 and never the negative
            // that means system brightness; with a max of 100, 0 and 1 both give 0.01 and 50 gives
            // 0.5.
            callback.setScreenBrightness(Math.max(progress, 1) / (float) seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The chapter slider reports only when released, so one drag seeks once; its moves in
        // onProgressChanged are ignored.
        if (seekBar == chapterSeek) {
            callback.onSeekProgress(seekBar.getProgress());
        }
    }
}
