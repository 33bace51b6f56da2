/*
 * Implements the reader menu's callbacks by forwarding each one to the activity, its book view,
 * its window or stored settings. Most methods are one-line delegations; the ones with logic switch
 * to TTS listening and persist that choice, map a seek percentage to a page, restyle the status
 * views on a theme change, and drop the sticky ad when the font size changes.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.Window;
import android.view.WindowManager;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.FontManager;
import com.alnedex.hmreader.common.widget.ReaderMenu;

class ReaderSettingsListener implements ReaderMenu.ReaderSettingsCallback {

    final BookReadActivity activity;

    ReaderSettingsListener(BookReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExit() {
        this.activity.exitReader();
    }

    @Override
    public float getScreenBrightness() {
        // Reads the window's screenBrightness attribute directly; a negative value, as with
        // WindowManager's override-none default, means the system brightness is used.
        return this.activity.getWindow().getAttributes().screenBrightness;
    }

    @Override
    public void setScreenBrightness(float brightness) {
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        // The attributes must be set back on the window for the change to take effect; changing lp
        // alone does nothing.
        window.setAttributes(lp);
    }

    @Override
    public TextChapter getCurrentTextChapter() {
        return this.activity.bookView.getCurrentChapter();
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        AppConfigUtil.setNightMode(this.activity, isNightMode);
    }

    @Override
    public void showDialog(android.support.v4.app.DialogFragment dialog, String tag) {
        if (dialog != null) {
            dialog.show(this.activity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void enterTtsMode() {
        // The activity's readType is switched and the page name appended to the trail before
        // content is reloaded and listen mode entered.
        this.activity.readType = 2;
        if (this.activity.pageTrail != null) {
            this.activity.pageTrail.append("|").append(this.activity.getPageName());
        }
        this.activity.loadChapterContent(false, false);
        this.activity.enterListenMode();
        // When the book already has a stored record, only that record's read type is updated and
        // the in-memory book is left unchanged; otherwise the in-memory book is marked and saved.
        Book cacheBook = BuyRecordManager.getInstance().findBook(this.activity.book.getBookId());
        if (cacheBook != null) {
            cacheBook.setReadType(Book.BOOK_READ_TYPE_TTS);
            BuyRecordManager.getInstance().saveBook(cacheBook);
            return;
        }
        this.activity.book.setReadType(Book.BOOK_READ_TYPE_TTS);
        BuyRecordManager.getInstance().saveBook(this.activity.book);
    }

    @Override
    public void onNextChapter() {
        this.activity.goNextChapter(false);
    }

    @Override
    public void onStopListening() {
        this.activity.setListenCrashType(false);
    }

    @Override
    public void onOpenDetail() {
        BookDetailHelper.open(this.activity, this.activity.book, this.activity.activityInfo);
        if (this.activity.readMenuView != null) {
            this.activity.readMenuView.hide();
        }
    }

    @Override
    public void onSeekProgress(int progress) {
        this.activity.currentChapter = this.activity.bookView.getCurrentChapter();
        if (this.activity.currentChapter != null) {
            // Maps 0 to 100 onto a page index: with 11 pages and progress 50, (11-1)*50/100.0
            // gives page 5, and progress 100 reaches the last page, 10. The product is computed as
            // an int before the float division.
            this.activity.bookView.jumpToPage(this.activity.currentChapter.getChapterId(), (int) ((this.activity.currentChapter.getPagesCount() - 1) * progress / 100.0f));
        }
    }

    @Override
    public void onThemeChanged(String theme) {
        ReadTheme readTheme = ReaderConfig.getTheme(theme);
        this.activity.bookView.refreshTheme();
        // The three status text views take the theme's text colour, while the battery view is only
        // invalidated so it redraws.
        this.activity.chapterNameView.setTextColor(readTheme.getTextColor());
        this.activity.timeView.setTextColor(readTheme.getTextColor());
        this.activity.progressView.setTextColor(readTheme.getTextColor());
        this.activity.batteryView.invalidate();
        this.activity.updateBottomAdBackground();
    }

    @Override
    public void onFontSizeChanged(int size) {
        // The size is written to the config and the font manager before the book view reflows with
        // it.
        ReaderConfig.setFontSize(size);
        FontManager.getInstance().setFontSize(size);
        this.activity.bookView.applyFontSize(size);
        // An existing sticky ad is taken out of its container and unhooked from the book view; the
        // adView field itself stays set.
        if (this.activity.adView != null) {
            this.activity.adContainer.removeView(this.activity.adView);
            this.activity.bookView.setStickADView(null);
        }
    }

    @Override
    public void onOpenBatchDownload() {
        this.activity.startBatchDownload();
    }

    @Override
    public void onReadMenuToggled(boolean visible) {
        this.activity.setReadMenuVisible(visible);
    }
}
