/*
 * Extends the reading activity with its setup. onCreate reads the extras into inherited fields,
 * runs the base onCreate, binds the layout's views, wires the bookmark icon and registers each
 * receiver for its action. It then restores the saved position and reloads the content. The
 * receivers are built with this activity, and onDestroy undoes every registration. listenWithTts
 * saves a TTS position for a book and moves to the listen screen.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.model.BookModel;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.media.view.PlayerView;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ReadMenuView;

/**
 * The reader screen as it runs (the intents start this class): it takes the intent's extras,
 * binds the views of activity_book_read and the animations of the ad overlay, registers the
 * screen's receivers (local broadcasts, the player's among them, and the system's battery
 * broadcast) and opens the book at the position restored from the book's record. The receivers go
 * when the screen does. The offer to listen on with TTS (ACTION_TTS_LISTEN_START) reopens the book
 * read aloud from the chapter it names.
 */
public final class BookReadActivity2_ extends BookReadActivity {

    public static final String ACTION_FLIP_MODE = "com.alnedex.hmreader.action.FLIP_MODE";
    public static final String ACTION_ERROR_MESSAGE = "com.alnedex.hmreader.action.READER_MESSAGE";
    public static final String ACTION_FEEDBACK_SENT = "com.alnedex.hmreader.action.FEEDBACK_SENT";
    public static final String ACTION_FIRST_CHAPTER = "com.alnedex.hmreader.action.FIRST_CHAPTER";
    public static final String ACTION_TTS_LISTEN_START = "com.iflytek.ggread.ACTION_TTS_LISTEN_START";

    /**
     * Index-aligned with localActions: receiver i is registered only for action i, so both arrays
     * must keep the same order and length, fifteen each.
     */
    private final BroadcastReceiver[] localReceivers = {new AddBookmarkReceiver(this), new RemoveBookmarkReceiver(this),
            new ReportErrorReceiver(this), new FlipModeReceiver(this), new ErrorMessageReceiver(this), new FeedbackSentReceiver(this),
            new FirstChapterTipReceiver(this), new AudioLoadFailedReceiver(this), new PlayProgressReceiver(this), new PlayModeReceiver(this),
            new PlayerSwitchReceiver(this), new ResetPlayModeReceiver(this), new UrlReceiver(this), new AudioBookOverReceiver(this),
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without a chapter index starts at chapter 1.
                    listenWithTts(intent.getStringExtra("bookId"), intent.getIntExtra("chapterIndex", 1));
                }
            }};
    private final String[] localActions = {ReadMenuView.ACTION_ADD_BOOKMARK, ReadMenuView.ACTION_REMOVE_BOOKMARK,
            ReadMenuView.ACTION_REPORT_ERROR, ACTION_FLIP_MODE, ACTION_ERROR_MESSAGE, ACTION_FEEDBACK_SENT, ACTION_FIRST_CHAPTER,
            PlayerService.ACTION_LOAD_FAILED, PlayerService.ACTION_PROGRESS, PlayerService.ACTION_MODE, PlayerService.ACTION_SWITCH,
            PlayerService.ACTION_RESET, PlayerService.ACTION_URL, PlayerService.ACTION_BOOK_OVER, ACTION_TTS_LISTEN_START};
    /**
     * Kept apart from the local receivers because the battery broadcast comes from the system, so
     * it is registered on the activity itself. ACTION_BATTERY_CHANGED is sticky, so the current
     * state arrives as soon as it is registered.
     */
    private final BatteryReceiver batteryReceiver = new BatteryReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so these fields are already set when the base
        // class's onCreate runs.
        loadExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        readMenuView = (ReadMenuView) findViewById(R.id.read_menu_view);
        bookView = (BookView) findViewById(R.id.book_view);
        chapterNameView = (TextView) findViewById(R.id.chapter_name);
        bottomAdLayout = (LinearLayout) findViewById(R.id.bottom_ad_layout);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        playerControlView = (PlayerView) findViewById(R.id.player_control_view);
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        progressView = (TextView) findViewById(R.id.progress_text);
        timeView = (TextView) findViewById(R.id.time_text);
        batteryView = (BatteryView) findViewById(R.id.battery_view);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        downloadingView = (TextView) findViewById(R.id.downloading_view);
        downloadingHintView = (TextView) findViewById(R.id.downloading_hint_view);
        bookmarkIcon = (ImageView) findViewById(R.id.bookmark_icon);
        loadingView = findViewById(R.id.loading_view);
        slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon goes through the same broadcast as the menu, and this activity's own
                // RemoveBookmarkReceiver handles it.
                LocalBroadcastManager.getInstance(BookReadActivity2_.this).sendBroadcast(new Intent(ReadMenuView.ACTION_REMOVE_BOOKMARK));
            }
        });
        // Registered only after the views are bound.
        for (int i = 0; i < localReceivers.length; i++) {
            LocalBroadcastManager.getInstance(this).registerReceiver(localReceivers[i], new IntentFilter(localActions[i]));
        }
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The saved position is restored before the content reloads, so the reload starts from it.
        restoreReadPosition();
        reloadContent();
    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras, these fields keep whatever the base class gave them.
        if (extras != null) {
            book = (Book) extras.getParcelable("book");
            chapterIndex = extras.getString("chapter.index");
            // Keeps the index the screen opened with, while chapterIndex may change as reading
            // goes on.
            chapterIndexOnEnter = chapterIndex;
            // Defaults to 1, the value BookOpenCallback checks before buying a chapter.
            readType = extras.getInt("read.type", 1);
            fromSource = extras.getString("from");
            audioChapter = (AudioChapter) extras.getParcelable("audio.chapter");
            activityInfo = (ActivityInfo) extras.getSerializable("activityInfo");
        }
    }

    /** The book read aloud from the chapter (its 1-based index), the next time it opens too. */
    private void listenWithTts(String bookId, int chapterIndex) {
        // The buy record is tried first, and the open book serves only when its id matches.
        Book listened = BuyRecordManager.getInstance().findBook(bookId);
        if (listened == null && book != null && book.getBookId().equals(bookId)) {
            listened = book;
        }
        // If neither holds the book, nothing is saved and no screen starts.
        if (listened != null) {
            listened.setReadType(Book.BOOK_READ_TYPE_TTS);
            listened.setReadTextChapterId(chapterIndex);
            // Offset 0 puts the saved position at the start of the chapter, and BookModel.update
            // stores it before the listen screen starts.
            listened.setReadTextChapterOffset(0);
            BookModel.update(listened);
            startListenActivity(this, listened, String.valueOf(chapterIndex), "from_audio_to_tts", activityInfo);
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate, and runs before super.onDestroy.
        for (BroadcastReceiver receiver : localReceivers) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
