/*
 * Runs a book screen that shows either paged text (readType 1, BookView visible) or a player for
 * audio or speech (readType 2, PlayerView visible). Static start helpers put the book, chapter
 * index, read type and source into an intent. onNewIntent copies these into fields,
 * restoreReadPosition merges the position stored in BuyRecordManager, and reloadContent sets up
 * the views and calls loadChapterContent. That method hands the work to a ChapterLoader, whose
 * callback objects report back through methods such as onTextChapterLoaded and onChapterLoaded.
 * Page flips refresh the progress text, bookmark icon and saved progress, and a RefreshHandler
 * ticks the clock and drops keep-screen-on after inactivity. A preference flag records whether the
 * process is inside this screen and in which mode.
 */
package com.alnedex.hmreader.app.book.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.util.log.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.ad.view.ReadAdView;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.cache.ChapterPreloader;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.app.book.loader.ChapterOrderer;
import com.alnedex.hmreader.app.book.loader.ChapterPurchaser;
import com.alnedex.hmreader.app.book.download.DownloadProgressListener;
import com.alnedex.hmreader.app.book.model.AnchorListModel;
import com.alnedex.hmreader.app.book.model.AnchorModel;
import com.alnedex.hmreader.app.book.model.BookmarkModel;
import com.alnedex.hmreader.app.book.view.ReaderView;
import com.alnedex.hmreader.app.mine.flow.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.BaseReaderActivity;
import com.alnedex.hmreader.common.base.CellularPlayConfirm;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.base.ShelfRefreshState;
import com.alnedex.hmreader.common.cache.ChapterCacheManager;
import com.alnedex.hmreader.common.config.ListenConfig;
import com.alnedex.hmreader.common.config.ReadConfig;
import com.alnedex.hmreader.common.db.BookChapterManager;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.media.view.PlayerView;
import com.alnedex.hmreader.common.speech.SpeechManager;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.AppUtils;
import com.alnedex.hmreader.common.util.FlowAppHelper;
import com.alnedex.hmreader.common.util.StatLogger;
import com.alnedex.hmreader.common.util.ResourcesHolder;
import com.alnedex.hmreader.common.util.StatUtils;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ReadMenuView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BookReadActivity extends BaseReaderActivity implements DownloadProgressListener, ReaderView,
        BookView.OnPageFlipListener, BookView.OnPayButtonClickListener {
    private static final String TAG = BookReadActivity.class.getSimpleName();

    /**
     * Set true in onResume and false in onPause, so other code can read whether this screen is in
     * the foreground.
     */
    public static boolean isReadPageActive = false;

    /**
     * Formats the status bar clock as 24-hour hours and minutes; updateTimeView is its only user
     * here.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);

    ViewGroup rootLayout;

    ReadMenuView readMenuView;
    BookView bookView;
    TextView chapterNameView;
    LinearLayout bottomAdLayout;
    ViewGroup contentContainer;
    PlayerView playerControlView;
    ViewGroup bottomContainer;
    TextView progressView;
    TextView timeView;
    BatteryView batteryView;
    ViewGroup adContainer;
    TextView downloadingView;
    TextView downloadingHintView;
    ImageView bookmarkIcon;
    View loadingView;

    Book book;
    /**
     * Chapter index kept as a string. TextChapter.isValidChapterIndex decides whether it is
     * usable, and NumberUtils.parseInt turns it into a number with a fallback where one is needed.
     */
    String chapterIndex;
    /**
     * Character offset inside the current text chapter, taken from the stored book or from the
     * player's sentence when switching back to reading.
     */
    int chapterOffset = 0;
    AudioChapter audioChapter;
    long listenTime = 0;
    TextChapter currentChapter;
    public List<TextChapterInfo> chapterInfos;
    List<AudioChapter> audioChapters;
    /**
     * Copy of chapterIndex taken each time the index is set from an intent, the database or the
     * player.
     */
    String chapterIndexOnEnter;
    ActivityInfo activityInfo;

    /**
     * 1 for text reading and 2 for listening; onNewIntent falls back to 1 when the extra is
     * absent.
     */
    int readType;
    /**
     * logReadStatistics compares this with 1 to decide whether a playing text chapter (1) or an
     * audio chapter (any other value) must exist before a listen event is logged.
     */
    int playMode = 0;

    /**
     * Created lazily in preloadChapters and set to null in reloadContent, so a newly loaded book
     * gets a new preloader.
     */
    private ChapterPreloader chapterPreloader;
    ChapterLoader chapterLoader;
    ChapterLoader audioChapterLoader;
    BatchDownloadFragment batchDownloadDialog;
    /**
     * Built once in showAudioToTtsDialog and reused on later showings.
     */
    AlertDialog playOnTtsDialog;
    private LinearLayout adLayout;

    String fromSource;
    /**
     * Keeps logReadStatistics to one listen event per resume; onPause clears it.
     */
    private boolean logRecorded = false;
    /**
     * Inflated once in showReadAdsView and added to rootLayout as an overlay; onBackPressed hides
     * and removes it before any other back handling.
     */
    View readAdsView = null;

    /**
     * Page names joined by "|", starting with the source trail from onCreate and extended in
     * enterReadMode; its text goes to StatLogger with every read or listen event.
     */
    StringBuffer pageTrail = new StringBuffer();


    Animation slideInAnimation;
    Animation slideOutAnimation;

    /**
     * Holds the onCreate bundle until loadSavedState reads it during the first reloadContent and
     * then drops it.
     */
    private Bundle savedState;

    ChapterOrderer.StateListener readStateListener;

    /**
     * Message 0 refreshes the clock each minute and message 1 lets the screen turn off; created
     * lazily by updateTimeView or cancelScreenTimeout.
     */
    private RefreshHandler messageHandler;

    private ChapterOrderer chapterOrderer;
    private BookmarkModel bookmarkModel;

    /**
     * Returned by AdManager.loadBottomAd and handed back to AdManager.release in onDestroy.
     */
    private Object adHandle;
    /**
     * Ad placed below the text on the last page of a chapter; it is kept invisible except while
     * that page is shown.
     */
    ReadAdView adView;

    /**
     * Replaced by each new purchase, so it always refers to the most recently started
     * ChapterPurchaser.
     */
    private ChapterPurchaser buyHelper;

    /**
     * Read from resources on first use by either progress method and reused afterwards.
     */
    private String progressFormat;

    /**
     * Cleared when a recommended book is opened, so that onRecommendClosed no longer shows the
     * last-chapter tip; nothing here sets it back to true.
     */
    private boolean allowLastChapterTip = true;

    /**
     * The source "from_bookmark_list" is not one of the sources for which restoreReadPosition
     * resets the offset, so the bookmark offset persisted by startReadActivity is the one that
     * gets used.
     */
    public static void startReadFromBookmark(Context context, Book book, Bookmark bookmark, ActivityInfo activityInfo) {
        String chapterIndex = String.valueOf(bookmark.getChapterIndex());
        startReadActivity(context, book, chapterIndex, bookmark.getOffset(), "from_bookmark_list", activityInfo);
    }

    /**
     * Passes chapter index "0"; since startReadActivity saves a position only for an index above
     * 0, nothing is written to the database on this path.
     */
    public static void startReadChapter(Context context, Book book, String from) {
        startReadFrom(context, book, String.valueOf(0), from);
    }

    public static void startReadWithInfo(Context context, Book book, String from, ActivityInfo info) {
        startReadFromWithInfo(context, book, String.valueOf(0), from, info);
    }

    public static void startReadFrom(Context context, Book book, String chapterIndex, String from) {
        startReadActivity(context, book, chapterIndex, 0, from, null);
    }

    public static void startReadFromWithInfo(Context context, Book book, String chapterIndex, String from, ActivityInfo info) {
        startReadActivity(context, book, chapterIndex, 0, from, info);
    }

    /**
     * The offset never goes into the intent. It reaches the screen only through the database
     * record that syncBookFromDb reads back. CLEAR_TOP with SINGLE_TOP lets an existing instance
     * receive the request through onNewIntent.
     */
    private static void startReadActivity(Context context, Book book, String chapterIndex, int offset, String from, ActivityInfo info) {
        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter.index", chapterIndex);
        intent.putExtra("read.type", 1);
        intent.putExtra("from", from);
        intent.putExtra("activityInfo", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Example: index "12" with offset 340 stores chapter 12 at offset 340 as a text read. "0"
        // parses to 0 and "abc" parses to -1, so neither is saved and the stored position stays as
        // it was.
        if (offset >= 0 && NumberUtils.parseInt(chapterIndex, -1) > 0) {
            book.setReadType(Book.BOOK_READ_TYPE_READ);
            book.setReadTextChapterId(NumberUtils.parseInt(chapterIndex, -1));
            book.setReadTextChapterOffset(offset);
            BuyRecordManager.getInstance().saveBook(book);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike startReadActivity, this persists no position and leaves the stored read type
     * unchanged.
     */
    public static void startListenActivity(Context context, Book book, String chapterIndex, String from, ActivityInfo info) {
        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter.index", chapterIndex);
        intent.putExtra("read.type", 2);
        intent.putExtra("from", from);
        intent.putExtra("activityInfo", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Carries no chapter index, so restoreReadPosition falls back to the stored chapter.
     * REORDER_TO_FRONT brings an existing instance forward, and the source "from_notification"
     * counts as an entry point when loadChapterContent computes atEnter.
     */
    public static Intent createNotificationIntent(Context context, Book book) {
        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("read.type", 2);
        intent.putExtra("from", "from_notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static void startListenChapter(Context context, Book book, String from) {
        startListenActivity(context, book, String.valueOf(0), from, null);
    }

    public static void startListenWithInfo(Context context, Book book, String from, ActivityInfo info) {
        startListenActivity(context, book, String.valueOf(0), from, info);
    }

    public static void startListenAudioChapter(Context context, Book book, AudioChapter audioChapter, String from, ActivityInfo info) {
        // A null audio chapter starts nothing.
        if (audioChapter != null) {
            Intent intent = new Intent(context, BookReadActivity2_.class);
            intent.putExtra("book", book);
            intent.putExtra("audio.chapter", audioChapter);
            intent.putExtra("read.type", 2);
            intent.putExtra("activityInfo", info);
            intent.putExtra("from", from);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is only stored here; loadSavedState applies it later, once reloadContent
        // runs.
        this.savedState = savedInstanceState;

        requestStoragePermission();

        // Add for statistics
        pageTrail.append(getSourcePageTrail());

        bookmarkModel = new BookmarkModel();
        // The returned orderer is unregistered in onDestroy.
        chapterOrderer = ChapterOrderer.register(this);

        // Hardware acceleration is requested only on API 11 and above, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        ResourcesHolder.getInstance().init(getResources());
        // Marked true here, in onResume and in onNewIntent; cleared before any activity is started
        // from this screen and in onDestroy.
        setListenCrashFlag();
    }

    private void loadSavedState() {
        // Only the book and read type are restored. If the bundle was written without a book, book
        // becomes null and readType becomes 0, because getInt returns 0 for a missing key.
        if (savedState != null) {
            book = (Book) savedState.getParcelable("book");
            readType = savedState.getInt("read.type");
        }
        savedState = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setListenCrashFlag();
        this.book = (Book) intent.getParcelableExtra("book");
        this.chapterIndex = intent.getStringExtra("chapter.index");
        // The current chapter is kept only when the new intent asks for the same index; a
        // different index drops it.
        if(currentChapter != null && currentChapter.chapterIndex != null && !currentChapter.chapterIndex.equals(this.chapterIndex)){
            currentChapter = null;
        }
        this.chapterIndexOnEnter = chapterIndex;
        Logging.d("djtang", "chapterIndexWhenEnterReadMode: " + chapterIndexOnEnter);
        this.fromSource = intent.getStringExtra("from");
        this.audioChapter = (AudioChapter) intent.getParcelableExtra("audio.chapter");
        readType = intent.getIntExtra("read.type", 1);
        // Runs before reloadContent so that chapterIndex and chapterOffset hold the stored values
        // when loading starts.
        restoreReadPosition();
        Log.d("fgtian", "onNewIntent: chapterId = " + chapterIndex + ", chapterOffset = " + chapterOffset);
        reloadContent();
    }


    void reloadContent() {
        // Each reload restarts observation and discards the preloader, so state tied to the
        // previous book is not reused.
        setPlayerObserving(true);
        chapterPreloader = null;
        readMenuView.setVisibility(View.GONE);
        readMenuView.setBookName(book.getName());

        // Runs after setBookName, which reads the book passed in by the intent; the bundle can
        // then replace book and readType before any loading starts.
        loadSavedState();
        ReadTheme theme = ReadConfig.getReadTheme();
        if (theme != null) {
            chapterNameView.setTextColor(theme.getTextColor());
            progressView.setTextColor(theme.getTextColor());
            timeView.setTextColor(theme.getTextColor());
        }
        updateTimeView();
        bookmarkIcon.setVisibility(View.GONE);

        // The stored type is true for reading and false for listening.
        setListenCrashType(readType == 1);
        // Reading stops any speech or playback and saves the page position. In listening mode,
        // playback is stopped only when the player is busy with a different audio chapter, or with
        // a different text chapter of a book without audio, so a session for the same chapter
        // keeps running.
        if (readType == 1) {
            bookView.setVisibility(View.VISIBLE);
            SpeechManager.getInstance().stop();
            PlayerService.stop();
            playerControlView.reset();
            // saveCurrentProgress writes only when bookView is visible, which the line above has
            // just ensured.
            saveCurrentProgress();
            resetScreenTimeout();
        } else {
            if (audioChapter != null) {
                if (!PlayerService.isPlayingAudio(book, audioChapter)) {
                    PlayerService.stop();
                    playerControlView.reset();
                }
            } else {
                if (TextChapter.isValidChapterIndex(chapterIndex) && !book.hasAudio()) {
                    if (!PlayerService.isPlayingText(book, chapterIndex)) {
                        PlayerService.stop();
                        playerControlView.reset();
                    }
                }
            }
        }

        // Listeners are wrapper objects that take this activity, so each reload installs fresh
        // instances.
        readMenuView.setOnFontChangedListener(new FontChangedListener(this));
        readMenuView.setReadMenuViewInterface(new ReaderSettingsListener(this));
        updateBottomAd();
        bookView.setOnPageFlipListener(this);
        bookView.setOnPayButtonClickListener(this);
        bookView.setFlipMode(ReadConfig.getFlipMode());
        bookView.setBook(book);
        bookView.setChapterProvider(new ChapterLoadListener(this));

        playerControlView.setJumper(this);
        playerControlView.setPlayerControllerClickListener(new PlayerViewCallback(this));
        playerControlView.setBook(book);
        playerControlView.setActivityInfo(activityInfo);

        loadChapterContent(false, false);
    }

    /**
     * first is true when called from enterListenMode or enterReadMode and false from
     * reloadContent. With first false the hide or show animation always plays; with first true it
     * plays only when the player was actually visible (read) or hidden (listen). Example:
     * enterListenMode while the player is already visible plays no show animation.
     */
    void loadChapterContent(final boolean first, final boolean resumePlay) {
        if (readType == 1) {
            setReadMenuVisible(false);
            AppUtils.setFullScreen(this, true);
        } else {
            setReadMenuVisible(true);
            AppUtils.setFullScreen(this, false);
        }

        // atEnter is true only on a reload (not a mode switch) from the book detail, bookshelf,
        // notification or a shortcut while the player already holds a session; PlayStartCallback
        // receives it.
        boolean atEnter = !first && (StringUtils.isIn(fromSource, "from_book_detail", "from_bookshelf",
                "from_notification", "from_shortcut") && PlayerService.hasSession());

        BookOpenCallback callback = new BookOpenCallback(this);
        // Each call builds a new loader with a new BookOpenCallback, so results from an earlier
        // loader are not routed through this one.
        chapterLoader = new ChapterLoader(this).setLoadCallback(callback);
        if (readType == 1) {
            bookView.setVisibility(View.VISIBLE);
            // The player's visibility is read before it is hidden, so the animation choice below
            // can tell whether it was on screen.
            int visibility = this.playerControlView.getVisibility();
            this.playerControlView.setVisibility(View.GONE);
            // The loading state stays on until the text chapter callback reports back.
            bookView.setLoading(true);
            chapterLoader.loadTextChapter(book, chapterIndex);
            if (!first) {
                this.playerControlView.playHideAnimation();
            } else if (visibility == View.VISIBLE) {
                this.playerControlView.playHideAnimation();
            }
        } else {
            bookView.setVisibility(View.GONE);
            int visibility = this.playerControlView.getVisibility();
            this.playerControlView.setVisibility(View.VISIBLE);
            if (!first) {
                this.playerControlView.playShowAnimation();
            } else if (visibility != View.VISIBLE) {
                this.playerControlView.playShowAnimation();
            }
            this.playerControlView.showPlayingState();

            // Listening needs both callbacks set before loadAudioChapter is called, since the
            // loader reports start of play and audio data through them.
            chapterLoader
                    .setPlayStartCallback(new PlayStartCallback(this, resumePlay, atEnter, first))
                    .setAudioLoadCallback(createAudioLoadCallback(true));
            // Listening starts from chapterOffset (0 after a catalog or a finished audio download).
            chapterLoader.loadAudioChapter(book, audioChapter, chapterIndex, chapterOffset);
        }
    }

    /**
     * Restores the chapter index and the read/listen offsets from the book; opening from a catalog
     * or a finished audio download starts at offset 0.
     */
    void restoreReadPosition() {
        // Database values are merged first, so the fallbacks below read the stored position rather
        // than only the one carried in the intent.
        syncBookFromDb();
        if (book != null) {

            // syncBookFromDb already fills an invalid index when a database record exists; this
            // branch also covers the case of no record, using the id carried by the book itself.
            if (!TextChapter.isValidChapterIndex(this.chapterIndex)) {
                this.chapterIndex = String.valueOf(book.getReadTextChapterId());
                this.chapterIndexOnEnter = chapterIndex;
                Logging.d("djtang", "chapterIndexWhenEnterReadMode: " + chapterIndexOnEnter);
            }

            // Opening from either catalog or from a finished audio download starts at the chapter
            // start; any other source resumes at the stored text offset and listen time.
            if ("from_book_text_catalog".equals(fromSource) ||
                    "from_book_audio_catalog".equals(fromSource) ||
                    "from_book_audio_download_complete".equals(fromSource)) {
                chapterOffset = 0;
                listenTime = 0;
            } else {
                chapterOffset = book.getReadTextChapterOffset();
                listenTime = book.getListenTime();
            }
        }
    }

    /**
     * Copies the stored read type, text chapter id and offset, audio chapter id, listen time and
     * visibility onto the in-memory book. When no record exists, the book and chapterIndex are
     * left unchanged.
     */
    private void syncBookFromDb() {
        if (book != null) {
            Book bookDb = BuyRecordManager.getInstance().findBook(book.getBookId());
            if (bookDb != null) {

                int readTextChapterOffset = bookDb.getReadTextChapterOffset();
                book.setReadType(bookDb.getReadType());

                book.setReadTextChapterId(bookDb.getReadTextChapterId());
                if (!TextChapter.isValidChapterIndex(this.chapterIndex)) {
                    this.chapterIndex = String.valueOf(bookDb.getReadTextChapterId());
                    this.chapterIndexOnEnter = chapterIndex;
                }
                book.setReadTextChapterOffset(readTextChapterOffset);
                book.setListenAudioChapterId(bookDb.getListenAudioChapterId());
                book.setListenTime(bookDb.getListenTime());
                book.setVisibility(bookDb.isVisible());
            }
        }
    }

    /**
     * Without a player service nothing happens. When the service's anchor reports isOffLine, the
     * callback is confirmed at once; otherwise the cellular-play confirmation decides.
     */
    void playFromChapter(final Book book, final List<TextChapterInfo> chapterInfos,
                                 final List<AudioChapter> audioChapters,
                                 final TextChapter chapter, final int offset) {
        final PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            CellularPlayConfirm.Callback callback = new TextConfirmListener(this, book, chapterInfos, audioChapters, chapter, offset);
            AnchorModel.AnchorInfo anchorInfo = service.getAnchorInfo();
            if (anchorInfo != null && anchorInfo.anchor.isOffLine()) {
                callback.onConfirm(true);
            } else {
                CellularPlayConfirm.show(activityContext, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
            }
        }
    }

    /**
     * Without anchor info, the anchor list is loaded first and playback is deferred to a runnable.
     * Otherwise the chapter plays at once, and the control view shows playing or idle according to
     * isPlaying.
     */
    void playChapterFromService(final Book book, final List<TextChapterInfo> chapterInfos,
                                        final List<AudioChapter> audioChapters,
                                        final TextChapter chapter, final int offset, final boolean isPlaying) {
        final PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            if (service.getAnchorInfo() == null) {
                runAfterSync(new PlayAfterConfirmRunnable(this, service, book, chapterInfos, audioChapters, chapter, offset, isPlaying));
            } else {
                service.playTextChapter(book, chapterInfos, audioChapters, chapter, offset, isPlaying);
                if (isPlaying) {
                    playerControlView.showPlayingState();
                } else {
                    playerControlView.hideLoading();
                    playerControlView.showIdleState();
                }
            }
        }
    }

    /**
     * A chapter already held by ChapterCacheManager skips the cellular confirmation.
     */
    void playAudioChapter(final Book book, final List<TextChapterInfo> chapterInfos,
                                  final List<AudioChapter> audioChapters,
                                  final AudioChapter audioChapter, final long offset) {
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            CellularPlayConfirm.Callback callback = new AudioConfirmListener(this, service, book, chapterInfos, audioChapter, audioChapters, offset);
            if (ChapterCacheManager.getInstance().isCached(audioChapter)) {
                callback.onConfirm(true);
            } else {
                CellularPlayConfirm.show(activityContext, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
            }
        }
    }

    private void runAfterSync(Runnable runnable) {
        // The anchor load reports to RunAfterSyncCallback, which holds both this activity and the
        // runnable.
        new AnchorListModel().loadAnchors(new RunAfterSyncCallback(this, runnable), true);
    }

    /**
     * update read progress UI
     */
    void updateChapterProgress(List<TextChapterInfo> chapterInfos, int currentChapterIndex) {
        // Integer arithmetic happens before the result is stored as a float. Example: chapter 3 of
        // 8 gives (3 - 1) * 100 / 8 = 25, shown as 25 percent. The menu slider is set to 0.
        float chapterProgress = 0;
        int total = ListUtils.size(chapterInfos);
        if (total > 0 && total >= currentChapterIndex) {
            chapterProgress = (currentChapterIndex - 1) * 100 / total;
        }

        if (progressFormat == null) {
            progressFormat = getString(R.string.progress);
        }
        progressView.setText(String.format(progressFormat, chapterProgress));
        readMenuView.setChapterProgress(0);
    }

    void updateReadProgress(List<TextChapterInfo> chapterInfos, TextChapter currentChapter, int chapterOffset) {
        // The result combines the chapter's position in the catalog with the page position inside
        // it. Example: 10 chapters, current at position 4, 5 pages, offset on page index 2:
        // increment 40, page value 3, pageProgress 60, total 40 + 60 / 10 = 46.
        int currentChapterIndex = 0;
        float chapterProgress = 0;
        float pageProgress = 0;
        if (currentChapter != null && !ListUtils.isEmpty(chapterInfos)) {
            int size = chapterInfos.size();
            for (int i = 0; i < size; i++) {
                TextChapterInfo info = chapterInfos.get(i);
                if (info != null && currentChapter.getChapterId() == info.getChapterId()) {
                    // An id missing from the catalog leaves the position at 0, as if it were the
                    // first chapter.
                    currentChapterIndex = i;
                    break;
                }
            }

            float chapterIncrement = (currentChapterIndex * 100.0f) / chapterInfos.size();

            // Pages are checked before use so that page end positions are available for the offset
            // lookup.
            currentChapter.layoutPagesCheck();
            List<TextChapter.PageInfo> pages = currentChapter.getPages();
            if (ListUtils.size(pages) > 1) {
                int pageSize = pages.size();
                // 1 when no page contains the offset
                float localPageIndex = 1.0f;
                for (int i = 0; i < pageSize; i++) {
                    TextChapter.PageInfo info = pages.get(i);
                    if (info != null && chapterOffset <= info.endPosition) {
                        // The first page maps to 0 and page i maps to i + 1, so a match never
                        // gives 1; the value 1 therefore only means that no page ended at or after
                        // the offset.
                        localPageIndex = i == 0 ? 0 : i + 1;
                        break;
                    }
                }
                // In the first chapter an offset with no matching page counts as 0.
                if (currentChapterIndex == 0 && localPageIndex == 1.0f) {
                    localPageIndex = 0;
                }
                // In the last chapter a page value of pageSize - 1, which comes from a match at
                // page index pageSize - 2, is raised to pageSize, giving 100 percent for the page
                // part.
                if (currentChapterIndex == size - 1 && localPageIndex == pageSize - 1) {
                    localPageIndex = pageSize;
                }
                pageProgress = (localPageIndex * 100.0f) / pageSize;
            }

            chapterProgress = chapterIncrement + (pageProgress / size);
        }

        if (progressFormat == null) {
            progressFormat = getString(R.string.progress);
        }
        progressView.setText(String.format(progressFormat, chapterProgress));
        // The menu slider gets only the page part, truncated to an int.
        readMenuView.setChapterProgress((int) pageProgress);

    }

    /**
     * 当前页是否添加过书签
     */
    final void refreshBookmarkIcon() {
        // Also refreshes the chapter name. The icon shows only when the model has a bookmark for
        // the current page of this book.
        if (bookmarkModel == null) {
            bookmarkModel = new BookmarkModel();
        }
        showChapterName(currentChapter);
        boolean isBookmarkExist = bookmarkModel.isBookmarkExist(book.getBookId(), bookView.getCurrentPage());
        bookmarkIcon.setVisibility(isBookmarkExist ? View.VISIBLE : View.GONE);
    }

    /**
     * show chapter information from TextChapterInfo object
     */
    public void showChapterInfoName(TextChapterInfo chapter) {
        // A missing book or chapter blanks both the status line and the menu title.
        if (book == null || chapter == null) {
            chapterNameView.setText("");
            readMenuView.setChapterName("");
            return;
        }
        String text = chapter.getName();
        chapterNameView.setText(text);
        readMenuView.setChapterName(text);
    }

    public void showChapterName(TextChapter chapter) {
        if (book == null || chapter == null) {
            chapterNameView.setText("");
            readMenuView.setChapterName("");
            return;
        }
        final String text = chapter.getName();
        final int chapterId = chapter.getChapterId();
        // A blank name, or one equal to the chapter's htmlText, is replaced by the catalog name:
        // first from the loaded chapterInfos by id, then from BookChapterManager. When neither
        // gives a non-blank name, the raw name is shown.
        if (StringUtils.isBlank(text) || text.equals(chapter.htmlText())) {
            TextChapterInfo info = null;
            if (ListUtils.isNotEmpty(chapterInfos)) {
                info = ListUtils.get(chapterInfos, new ChapterIdMatcher(this, chapterId));
            }
            if (info == null) {
                info = BookChapterManager.getInstance()
                        .getChapterInfo(book.getBookId(), book.isVt9Book(), chapter.getChapterId());
            }
            if (info != null && !StringUtils.isBlank(info.getName())) {
                chapterNameView.setText(info.getName());
                readMenuView.setChapterName(info.getName());
                return;
            }
        }
        chapterNameView.setText(text);
        readMenuView.setChapterName(text);
    }

    public void showFirstReadGuide() {
        // The guide overlay is added at most once per activity instance, and only while the
        // "first_read" preference is false; the preference is not set here.
        if (!PreferenceUtils.getInstance().getBoolean("first_read")) {
            if (!guideShown) {
                guideShown = true;
                View view = View.inflate(this, R.layout.book_first_read_guide, null);
                rootLayout.addView(view);
                view.setOnClickListener(new GuideClickListener(this));
            }
        }
    }

    boolean guideShown = false;

    void buyChapter(final TextChapter chapter, final int chapterIdForBook, boolean resumePlay, ChapterLoader.PayCallback listener, String from) {
        Logging.d("xxx", "buyBook: " + from);
        // Any earlier purchaser is replaced by a new one, and the flag passed on is the inverse of
        // resumePlay. Example: goNextChapter passes readType == 1 as resumePlay, so reading mode
        // hands false to startPurchaseWithInfo.
        ChapterBuyCallback callback = new ChapterBuyCallback(this, listener, chapter);
        buyHelper = new ChapterPurchaser(callback);
        buyHelper.startPurchaseWithInfo(this, this, book, chapter, chapterIdForBook, !resumePlay, activityInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        setListenCrashFlag();

        // In reading mode the menu visibility follows the menu's real state; in listening mode it
        // is treated as shown.
        if (readType == 1) {
            setReadMenuVisible(readMenuView.isShowing());
        } else {
            setReadMenuVisible(true);
        }
        isReadPageActive = true;
        // Checked on every resume, so a pending switch from audio to speech is offered again until
        // the user answers.
        showAudioToTtsDialog();

        if (book != null) {
            // Listening opens the player page and logs an open event. Reading also starts a timed
            // display event, which onPause or enterReadMode ends.
            if (readType == 2) {
                StatUtils.onPageStart("PAGE_BOOK_PLAY");
                HashMap<String, String> map = new HashMap<>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                StatUtils.onEvent("EVENT_OPEN_PALYER", map);
            } else {
                StatUtils.onPageStart("PAGE_BOOK_TEXT");
                HashMap<String, String> map = new HashMap<>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                StatUtils.onEventStart("EVENT_INTO_WORDS_SHOW", map);

                map = new HashMap<>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                StatUtils.onEvent("EVENT_OPEN_WORDS", map);
            }

            // The controls are refreshed only while playing, to pick up state changes made while
            // the screen was in the background.
            if (PlayerService.isPlaying()) {
                playerControlView.refreshState();
            }

            Logging.d("add log", "onResume");
            // Reading statistics are skipped when the current chapter requires payment.
            if (!TextChapter.isPayChapter(book, currentChapter)) {
                logReadStatistics();
            }
        }
    }

    /**
     * for read and listen statistics
     */
    final void logReadStatistics() {
        // In reading mode the catalog entry is found from the chapter's 1-based index, with 0 as
        // the fallback for an unparsable index. In listening mode the log needs a playing text
        // chapter when playMode is 1 or an audio chapter otherwise, and it is written at most once
        // until onPause clears logRecorded.
        if (readType == 1) {
            if (this.currentChapter != null) {
                TextChapterInfo chapterInfo = getChapterInfoAt(book, NumberUtils.parseInt(currentChapter.chapterIndex, 0));
                if (chapterInfo != null) {
                    StatLogger.logChapterRead(this.pageTrail.toString(), book, chapterInfo);
                }
            }
        } else {
            TextChapter textChapter = PlayerService.getPlayingTextChapter();
            if ((audioChapter != null || textChapter != null)
                    && (playMode == 1 ? textChapter != null : audioChapter != null)
                    && !logRecorded) {
                StatLogger.logAudioChapter(this.pageTrail.toString(), book, audioChapter, PlayerService.getPlayingTextChapter(), playMode);
                logRecorded = true;
            }
        }
    }

    @Override
    public void onPause() {
        // The flags are cleared before anything else, so a later resume logs listening again.
        isReadPageActive = false;
        logRecorded = false;

        setReadMenuVisible(true);
        // Progress is saved before the shelf refresh broadcast and the needRefresh flag ask the
        // bookshelf to reload.
        saveCurrentProgress();

        Intent intent = new Intent("com.iflytek.ggread.action_REFRESH_SHELF");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        ShelfRefreshState.needRefresh = true;
        super.onPause();
        // The stat pages ended here mirror the ones started in onResume for the same read type.
        if (readType == 2) {
            if (book != null) {
                StatUtils.onPageEnd("PAGE_BOOK_PLAY");
            }
        } else {
            if (book != null) {
                StatUtils.onPageEnd("PAGE_BOOK_TEXT");
                StatUtils.onEventEnd("EVENT_INTO_WORDS_SHOW");
            }
        }
    }

    final void exitReader() {
        // The read type follows what is on screen: a hidden player means text reading; otherwise
        // the player mode picks audio or speech, and a player in neither mode leaves the type
        // unchanged.
        if (book != null) {
            if (playerControlView.getVisibility() == View.GONE) {
                book.setReadType(Book.BOOK_READ_TYPE_READ);
            } else {
                if (PlayerService.isAudioMode()) {
                    book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
                } else if (PlayerService.isTtsMode()) {
                    book.setReadType(Book.BOOK_READ_TYPE_TTS);
                }
            }
        }
        // A book not on the shelf prompts the add-to-shelf dialog instead of finishing directly.
        if (book != null && !BuyRecordManager.getInstance().isOnBookshelf(book.getBookId())) {
            showAddToShelfDialog();
        } else {
            finish();
        }
    }

    final void enterListenMode() {
        readType = 2;
        // The pending screen-off message is dropped, and allowScreenOff below clears
        // keep-screen-on, since listening does not need the display.
        if (messageHandler != null) {
            messageHandler.removeMessages(1);
        }
        if (book != null) {
            currentChapter = bookView.getCurrentChapter();
            if (currentChapter != null) {
                this.chapterIndex = currentChapter.getChapterIndex();
                // The listening position comes from the stored book values rather than the page
                // currently shown.
                this.chapterOffset = book.getReadTextChapterOffset();
                this.listenTime = book.getListenTime();
                loadChapterContent(true, false);
                setListenCrashType(false);
                cancelScreenTimeout();
                allowScreenOff();
            }
        }
    }

    final void enterReadMode() {

        showFirstReadGuide();

        resetScreenTimeout();
        SpeechManager.getInstance().stop();
        StatUtils.onPageEnd("PAGE_BOOK_PLAY");
        StatUtils.onPageStart("PAGE_BOOK_TEXT");
        HashMap<String, String> map = new HashMap<>();
        map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
        map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        StatUtils.onEventStart("EVENT_INTO_WORDS_SHOW", map);

        map = new HashMap<>();
        map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
        map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        StatUtils.onEvent("EVENT_OPEN_WORDS", map);

        // readType becomes 1 before the player is stopped and the page reloads, so the reload runs
        // the text branch of loadChapterContent.
        readType = 1;
        PlayerService.stop();
        //记录进度
        saveCurrentProgress();

        // The player's current sentence gives the reading offset: its first element is the start,
        // a negative start is clamped to 0, and no sentence means offset 0.
        int[] sentence = playerControlView.getSentence();
        int offset = 0;
        if (sentence != null) {
            offset = sentence[0];
            if (offset < 0) {
                offset = 0;
            }
        }

        // Reading continues in the chapter the player was on; when the player has no text chapter,
        // the previous chapterIndex stays.
        final TextChapter playerChapter = playerControlView.getCurrentTextChapter();
        if (playerChapter != null) {
            currentChapter = playerChapter;
            chapterIndex = currentChapter.getChapterIndex();
            chapterIndexOnEnter = chapterIndex;
            Logging.d("djtang", "chapterIndexWhenEnterReadMode: " + chapterIndexOnEnter);
        }
        chapterOffset = offset;
        if (pageTrail != null) {
            pageTrail.append("|").append(getPageName());
        }
        loadChapterContent(true, false);
        setListenCrashType(true);
    }

    @Override
    public void onPageFlipStart() {
        Logging.d("xxx", "onPageFlipStart");
        // The last-page ad is hidden while a flip animates; onPageFlip or onPageFlipCancel shows
        // it again.
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * OnPageFlipListener
     */
    @Override
    public void onPageFlip(int chapterId, int pageIndex, int oldChapterId, int oldPageIndex) {

        // Uses bookView's current chapter and offset to refresh progress, chapter name and
        // bookmark icon.
        TextChapter chapter = this.bookView.getCurrentChapter();
        if (chapter != null) {
            currentChapter = chapter;
            Log.d("fgtian", "正在计算进度: " + chapter.getChapterId() + ", offset: " + this.bookView.getCurrentOffset());
            updateReadProgress(this.chapterInfos, chapter, this.bookView.getCurrentOffset());
        }
        showChapterName(this.bookView.getCurrentChapter());

        if (bookmarkModel == null) {
            bookmarkModel = new BookmarkModel();
        }
        boolean isBookmarkExist = bookmarkModel.isBookmarkExist(book.getBookId(), bookView.getCurrentPage());
        bookmarkIcon.setVisibility(isBookmarkExist ? View.VISIBLE : View.GONE);

        // Progress is saved only when the chapter or page really changed, so a flip that lands on
        // the same page writes nothing.
        if (chapterId != oldChapterId) {
            saveCurrentProgress();
        } else {
            if (pageIndex != oldPageIndex) {
                saveCurrentProgress();
            }
        }

        // On the last page, ShowAdRunnable is posted to the ad view 600 ms later rather than shown
        // immediately.
        if (this.bookView.isLastPage()) {
            if (adView != null) {
                adView.postDelayed(new ShowAdRunnable(this), 600);
            }
        }
    }

    /**
     * when chapter load success
     */
    @Override
    public void onTextChapterLoaded(TextChapter chapter) {
        // Runs only when the view exists and a chapter arrived. It preloads the next chapters and,
        // when the last-page ad is enabled in AdManager's config, rebuilds the ad to fit the space
        // below the last page's final line.
        if(bookView == null || chapter == null){
            return;
        }
        currentChapter = chapter;

        preloadChapters(chapter.chapterId);
        if (AdManager.adConfig != null &&
                AdManager.adConfig.bookContentLastPageConfig != null &&
                AdManager.adConfig.bookContentLastPageConfig.getIfOpen() == 1) {

            if (adView != null) {
                // Any ad from the previous chapter is detached from both the container and the
                // book view before a new one is made.
                adContainer.removeView(adView);
                bookView.setStickADView(null);
            }
            List<TextChapter.PageInfo> pages = chapter.getPages();
            if (ListUtils.isEmpty(pages)) {
                return;
            }
            TextChapter.PageInfo last = pages.get(pages.size() - 1);
            if (last == null || last.lines == null || last.lines.length == 0) {
                return;
            }

            // index of the last non-null line of the last page
            int endIndex = last.lines.length - 1;
            // The loop stops at the first null entry. If the array has no null entry (a full
            // page), endIndex stays at the last line. A null first entry gives -1, which is
            // clamped below and then rejected by the null check.
            for (int i = 0; i < last.lines.length; i++) {
                if (last.lines[i] == null) {
                    endIndex = i - 1;
                    break;
                }
            }
            if (endIndex < 0) {
                endIndex = 0;
            }
            TextChapter.LineInfo lineInfo = last.lines[endIndex];
            if (lineInfo == null) {
                return;
            }
            // A missing paint contributes no descent.
            Paint paint = ReadConfig.getTextPaint();
            float descent = paint != null ? paint.getFontMetrics().bottom : 0f;
            final int pagePadding = (int) getResources().getDimension(R.dimen.book_page_padding_vertical);
            final int textPadding = (int) getResources().getDimension(R.dimen.book_page_padding_horizontal);
            // The ad starts just below the last line: descent plus the line's originY plus the
            // vertical padding.
            final int top = (int) (descent + (lineInfo.originY + pagePadding));

            // Example: screen height 1920, line originY 1000, descent 10, padding 40: top 1050,
            // adHeight 1920 - 1050 - 80 = 790.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int adHeight = metrics.heightPixels - top - pagePadding * 2;
            final int adWidth = CommonUtils.getScreenWidth(this) - textPadding * 2;
            Logging.d("xxx", "adWidth:" + adWidth + ", adHeight:" + adHeight);


            adView = AdManager.createLastPageAdView(this, adWidth, adHeight, new LastPageAdListener(this, adWidth, adHeight, top, textPadding, metrics, pagePadding));
            if (adView != null) {
                // Added invisible; the flip callbacks show it only on the last page.
                adContainer.addView(adView);
                adView.setVisibility(View.INVISIBLE);
            }
        }

    }


    @Override
    public void onPageFlipCancel() {
        Logging.d("xxx", "onPageFlipCancel");
        if (adView != null) {
            // A cancelled flip stays on the same page, so the ad returns only when that page is
            // the last one.
            if (bookView.isLastPage()) {
                adView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * update readMenuView preview chapter before or next chapter button when
     * page flip
     */
    void updateChapterButtons(int chapterIndex) {
        // The parameter is compared with chapter ids, not positions. A missing id gives position
        // 0, which disables the previous button. Example: 5 chapters with a match at position 4
        // enables previous and disables next. Any exception is printed and the buttons stay as
        // they were.
        try {
            if (!ListUtils.isEmpty(chapterInfos)) {
                int pos = 0;
                int size = chapterInfos.size();
                for (int i = 0; i < size; i++) {
                    TextChapterInfo info = chapterInfos.get(i);
                    if (info != null && chapterIndex == info.getChapterId()) {
                        pos = i;
                        break;
                    }
                }

                boolean hasPre = pos > 0;
                boolean hasNext = pos < size - 1;
                readMenuView.setChapterButtonsEnabled(hasPre, hasNext);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Jumps to the next chapter.
     */
    public void goNextChapter(boolean resumePlay) {
        // The loop stops before the last catalog entry, so the last chapter finds no match; the
        // position then stays at 0, which a real next position (at least 1) can never be, and
        // nothing happens.
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null && !ListUtils.isEmpty(chapterInfos)) {
            int chapterId = 0;
            int size = chapterInfos.size();
            for (int i = 0; i < size - 1; i++) {
                TextChapterInfo info = chapterInfos.get(i);
                if (info != null && chapter.getChapterId() == info.getChapterId()) {
                    chapterId = i + 1;
                    break;
                }
            }
            if (chapterId != 0) {
                // The variable is reused: it changes from a catalog position to that entry's
                // chapter id.
                chapterId = chapterInfos.get(chapterId).getChapterId();
                updateChapterButtons(chapterId);
                // chapterIndex is the 1-based catalog position given by getChapterIdForBook.
                int chapterIndex = getChapterIdForBook(book.getBookId(), book.isVt9Book(), chapterId);
                if (resumePlay) {
                    chapter = bookView.getCurrentChapter();
                    currentChapter = chapter;
                    if (chapter != null) {
                        int index = bookView.getCurrentPageIndex();
                        int count = chapter.getPagesCount();
                        TextChapter textChapter = bookView.getChapter(chapterId);
                        // A purchase starts only on the last page of the current chapter, when
                        // bookView already holds the next chapter as a different object and that
                        // chapter is paid; the jump below happens either way.
                        if (textChapter != null && textChapter != chapter && index == count - 1) {
                            if (TextChapter.isPayChapter(book, textChapter)) {
                                boolean isRead = readType == 1;
                                buyChapter(textChapter, chapterIndex, isRead, new ChapterPurchaseSuccessListener(this), "nextChapter");
                            }
                        }
                    }
                }
                bookView.jumpToChapter(chapterId, chapterIndex);

            }
        }
    }

    /**
     * Jumps to the previous chapter.
     */
    private void goPreviousChapter(boolean resumePlay) {
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null && !ListUtils.isEmpty(chapterInfos)) {
            // Integer.MAX_VALUE marks "not found" because 0 is a valid previous position. The loop
            // starts at 1, so the first chapter finds nothing.
            int chapterId = Integer.MAX_VALUE;
            int size = chapterInfos.size();
            for (int i = 1; i < size; i++) {
                TextChapterInfo info = chapterInfos.get(i);
                if (info != null && chapter.getChapterId() == info.getChapterId()) {
                    chapterId = i - 1;
                    break;
                }
            }

            if (chapterId != Integer.MAX_VALUE) {
                chapterId = chapterInfos.get(chapterId).getChapterId();
                int chapterIndex = getChapterIdForBook(book.getBookId(), book.isVt9Book(), chapterId);
                updateChapterButtons(chapterId);
                if (resumePlay) {
                    chapter = bookView.getCurrentChapter();
                    currentChapter = chapter;
                    if (chapter != null) {
                        int index = bookView.getCurrentPageIndex();
                        TextChapter textChapter = bookView.getChapter(chapterId);
                        // A purchase starts only on the first page of the current chapter, when
                        // the loaded previous chapter is a different, paid one; its own index then
                        // replaces the catalog position, and -1 from an unparsable index skips the
                        // purchase.
                        if (index == 0
                                && textChapter != null
                                && textChapter != chapter
                                && TextChapter.isPayChapter(book, textChapter)) {
                            chapterIndex = NumberUtils.parseInt(textChapter.getChapterIndex(), -1);
                            if (chapterIndex != -1) {
                                boolean isRead = readType == 1;
                                buyChapter(textChapter, chapterIndex, isRead, new ChapterPurchaseSuccessAltListener(this), "previousChapter");
                            }
                        }
                    }
                }
                bookView.jumpToChapter(chapterId, chapterIndex);
            }
        }
    }

    private ChapterLoader.LoadCallback createAudioLoadCallback(final boolean ttsContentRequired) {
        // The flag tells the listener whether text content is needed for speech: true from
        // loadChapterContent and false for the second load in onChapterLoaded.
        return new AudioLoadListener(this, ttsContentRequired);
    }

    protected void onChapterLoaded(TextChapter textChapter, AudioChapter audioChapter,
                                   boolean playImmediately, int playMode) {
        // With a text chapter the player simply gets it. Without one, the audio chapter is stored,
        // the text and lyrics are cleared, and a second loader fetches that audio chapter's data.
        if (textChapter != null) {
            playerControlView.setTextChapter(textChapter);
        } else {
            this.audioChapter = audioChapter;
            playerControlView.setAudioChapter(audioChapter);
            playerControlView.setTextChapters(null);
            playerControlView.setLrc(null);
            audioChapterLoader = new ChapterLoader(this);
            audioChapterLoader.setAudioLoadCallback(createAudioLoadCallback(false));
            audioChapterLoader.loadChapterData(book, audioChapter, chapterInfos);
        }

        // When not playing immediately, only the views are set up.
        if (!playImmediately) {
            return;
        }

        playerControlView.startPlay();

        // Play mode 2 also offers the switch dialog.
        if (playMode == 2) {
            showAudioToTtsDialog();
        }
    }


    void updateAudioProgress(int audioDuration, int audioProgress, int audioPercent,
                             int startTtsProgress, int endTtsProgress, int percent) {
        // Time and duration are updated only for a positive duration. The sentence highlight needs
        // both bounds to be non-negative.
        playerControlView.setProgress(audioPercent);
        playerControlView.updatePlayState();
        if (audioDuration > 0) {
            playerControlView.setProgressTime(audioProgress);
            playerControlView.setDuration(audioDuration);
        }
        if (startTtsProgress >= 0 && endTtsProgress >= 0) {
            int[] sentence = {startTtsProgress, endTtsProgress};
            playerControlView.setSentence(sentence, true);
            playerControlView.updatePlayState();
        }
    }

    @Override
    protected void onPlayerStatusChanged(int status) {
        // Status 3 shows the playing state with the service's current anchor (none when no service
        // exists), status 4 only refreshes the state, and any other status shows stopped.
        if (status == 3) {
            playerControlView.showPlayingState();
            PlayerService service = HMApp.getPlayerService();
            AnchorModel.AnchorInfo anchorInfo = service == null ? null : service.getAnchorInfo();
            playerControlView.setAnchor(anchorInfo);
        } else if (status == 4) {
            playerControlView.updatePlayState();
        } else {
            playerControlView.showStoppedState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press in reading mode restarts the 30-minute screen timeout.
        if (readType == 1) {
            resetScreenTimeout();
        }

        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys turn pages only when key flipping is enabled, the menu is closed and
                // the text is on screen; otherwise the default handling runs, which changes the
                // volume.
                if (ReadConfig.isVolumeKeyFlipEnabled() && !readMenuView.isShowing() && bookView.getVisibility() == View.VISIBLE) {
                    turnToPreviousPage(true);
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ReadConfig.isVolumeKeyFlipEnabled() && !readMenuView.isShowing() && bookView.getVisibility() == View.VISIBLE) {
                    turnToNextPage(true);
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key toggles the read menu only while the player is hidden, then passes
                // the event on as well.
                if (playerControlView.getVisibility() != View.VISIBLE) {
                    showReadMenu(!readMenuView.isShowing(), true);
                    setReadMenuVisible(readMenuView.isShowing());
                }
                result = super.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    void setReadMenuVisible(boolean visible) {
        // Intentionally does nothing.
    }

    private void requestStoragePermission() {
        // Request code 2 identifies this request in the result callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    void showFirstChapterTip() {
        showToastRes(R.string.first_chapter);
    }

    void onAudioUrlChanged(String audioUrl) {
        // The player is refreshed only when the changed URL is the current audio chapter's
        // absolute URL.
        if (audioChapter != null && audioUrl != null && audioUrl.equals(audioChapter.absoluteAudioUrl())) {
            playerControlView.setAudioChapter(audioChapter);
        }
    }

    public void onAudioLoadFailed() {
        onAudioLoadFailedInternal(true);
    }

    /**
     * The player always returns to idle with its loader hidden; the toast appears only when
     * revertToTts is true.
     */
    private void onAudioLoadFailedInternal(boolean revertToTts) {
        playerControlView.showIdleState();
        playerControlView.hideLoading();
        if (revertToTts) {
            showToast("加载主播失败");
        }
    }

    @Override
    public void onDownloadError(IflyException exception) {
        showToast("下载失败");
    }

    @Override
    public void onDownloadStart(int status) {
        // The status-bar label appears only while the menu is closed, since showReadMenu hides it;
        // the hint view is always shown.
        if (this.downloadingView.getVisibility() != View.VISIBLE) {
            if (!readMenuView.isShowing()) {
                downloadingView.setVisibility(View.VISIBLE);
            }
        }
        downloadingView.setText(getString(R.string.downloading_book));

        if (downloadingHintView.getVisibility() != View.VISIBLE) {
            downloadingHintView.setVisibility(View.VISIBLE);
        }
        downloadingHintView.setText(getString(R.string.downloading_book));

    }

    @Override
    public void onDownloadComplete() {
        downloadingView.setVisibility(View.GONE);
        downloadingHintView.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadProgress(String localUrl, int progress, int size, int chapterIndex, int bookType) {
        Logging.d("djtang", "chapterIndex : " + chapterIndex);
    }

    @Override
    public void onDownloadFailed() {
        downloadingView.setVisibility(View.GONE);
        downloadingHintView.setVisibility(View.GONE);
    }

    void onAudioBookOver(boolean serial) {
        // A serial book ends with a toast. Otherwise a dialog that outside touches cannot dismiss
        // appears, and the player shows stopped.
        if (serial) {
            showToastRes(R.string.serial_last_chapter);
        } else {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.book_audio_is_over);
            dialog.setCenterButton(R.string.i_know);
            dialog.show();
            playerControlView.showStoppedState();
        }
    }

    public final void showLastChapterTip() {
        if (ReadConfig.isNightMode(this)) {
            showToastRes(R.string.serial_last_chapter);
        } else {
            showToastRes(R.string.serial_last_chapter);
        }
    }

    public void updateBottomAd() {
        // The returned handle is kept so that onDestroy can release the ad.
        if (AdManager.isBottomAdEnabled()) {
            bottomAdLayout.setVisibility(View.VISIBLE);
            adHandle = AdManager.loadBottomAd(this, R.id.bottomAdView, null);
        } else {
            bottomAdLayout.setVisibility(View.GONE);
        }
    }

    private void showAddToShelfDialog() {
        int rightColor = getResources().getColor(R.color.dialog_right_btn_color);
        int leftColor = getResources().getColor(R.color.dialog_left_btn_color);
        AlertDialog dialog = new AlertDialog(this);
        dialog.setMessage(R.string.add_to_bookshelf_tip);
        dialog.setLeftButton(getString(R.string.do_not_add), leftColor, new DoNotAddClickListener(this));
        dialog.setRightButton(getString(R.string.add_to_bookshelf), rightColor, new AddBookDialogClickListener(this));
        dialog.show();
    }

    void onBatteryChanged(Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        // Example: level 50, scale 100, view width 40: 50 * (40 - 8) / 100 = 16. A missing scale
        // extra defaults to 100.
        if (batteryView != null) {
            // the battery body width minus its 4px borders on both sides
            Integer batteryLevel = level * (batteryView.getLayoutParams().width - 4 - 4) / scale;
            batteryView.setLevel(batteryLevel);
        }
    }

    final void updateBottomAdBackground() {
        if (bottomAdLayout != null) {
            int backgroundColor = ReadConfig.getReadTheme().getBackgroundColor();
            bottomAdLayout.setBackgroundColor(backgroundColor);
        }
    }

    final void showReadAdsView() {
        // Runs only when the book content ad is enabled. An ad layout that already holds exactly
        // one child is shown at once with the slide-in animation; otherwise an ad is requested and
        // a touch on the tip area dismisses it.
        if (AdManager.adConfig != null
                && AdManager.adConfig.getBookContentConfig() != null
                && AdManager.adConfig.getBookContentConfig().getIfOpen() == 1) {
            if (readAdsView == null) {
                readAdsView = View.inflate(this, R.layout.book_read_ads, null);
            }
            adLayout = (LinearLayout) readAdsView.findViewById(R.id.adViewLayout);
            LinearLayout tipLayout = (LinearLayout) readAdsView.findViewById(R.id.read_ads_tip_layout);
            ImageView slideTag = (ImageView) readAdsView.findViewById(R.id.slide_tag);
            if (ReadConfig.getReadTheme() != null) {
                int backgroundColor = ReadConfig.getReadTheme().getBackgroundColor();
                readAdsView.setBackgroundColor(backgroundColor);
            }
            // The slide tag image follows the theme name; an unlisted name keeps the layout's own
            // image.
            if ("blue".equals(ReadConfig.getReadTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_blue);
            } else if ("white".equals(ReadConfig.getReadTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_white);
            } else if ("yellow".equals(ReadConfig.getReadTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_yellow);
            } else if ("green".equals(ReadConfig.getReadTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_green);
            } else if ("night".equals(ReadConfig.getReadTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_night);
            } else if ("dark_blue".equals(ReadConfig.getReadTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_big_blue);
            }
            if (adLayout != null && adLayout.getChildCount() == 1) {
                readAdsView.setVisibility(View.VISIBLE);
                rootLayout.addView(readAdsView);
                readAdsView.startAnimation(slideInAnimation);
            } else {
                AdManager.loadReadAd(activityContext, new ReadAdLoadListener(this));
                tipLayout.setOnTouchListener(new DismissOnTouchListener(this));
            }
        }
    }

    boolean isAdPage(int pageIndex) {
        // Example: start 2, interval 5 marks pages 2, 7 and 12. An interval of 0 is skipped
        // because the remainder would throw, and any exception, such as a missing content config,
        // gives false.
        boolean isAdPage = false;
        try {
            if (AdManager.adConfig != null) {
                int start = AdManager.adConfig.getBookContentConfig().getStart();
                int interval = AdManager.adConfig.getBookContentConfig().getInterval();
                if (interval != 0 && pageIndex % interval == start) {
                    isAdPage = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAdPage;
    }

    void onFlipModeChanged(int flipMode) {
        Log.d("fgtian", "\u63a5\u6536\u5230flip_modegu");
        bookView.setFlipMode(flipMode);
    }

    void showErrorFeedbackDialog() {
        // Nothing opens while bookView is busy.
        if (!bookView.isBusy()) {
            TextChapter chapter = bookView.getCurrentChapter();
            if (chapter != null) {
                TextChapter.PageInfo page = chapter.getPage(bookView.getCurrentPageIndex());
                // Example: page start 500 and end 1000 give 50; a missing page gives 0.
                int percent = page != null ? (int) (page.startPosition * 100.0F / page.endPosition) : 0;
                ReadErrorFeedbackDialog.newInstance(book, String.valueOf(chapter.getChapterId()), chapter.getName(), percent, page)
                        .setListener(new FeedbackDialogListener(this))
                        .showDialog(getDialogFragmentManager(), "");
            }
        }
    }

    /**
     * Linear search by chapter id; returns null for a null chapter, an empty catalog or no match.
     */
    private static TextChapterInfo findChapterInfo(TextChapter chapter, List<TextChapterInfo> chapterInfos) {
        if (chapter != null && !ListUtils.isEmpty(chapterInfos)) {
            for (TextChapterInfo info : chapterInfos) {
                if (info != null && info.getChapterId() == chapter.getChapterId()) {
                    return info;
                }
            }
        }
        return null;
    }

    void addBookmark() {
        // The bookmark stores the page start as offset, the chapter text length as total and the
        // sentence at that offset as label. Its name falls back to the loaded catalog when the
        // chapter's own name is blank or equals its htmlText.
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            TextChapter.PageInfo currentPage = bookView.getCurrentPage();
            int startPosition;
            if (currentPage != null) {
                startPosition = currentPage.startPosition;
            } else {
                startPosition = 0;
            }
            int length = chapter.content().length();
            Bookmark bookmark = new Bookmark();
            bookmark.setBookId(book.getBookId());
            bookmark.setChapterIndex(NumberUtils.parseInt(chapter.getChapterIndex(), -1));
            String name = chapter.getName();
            if (StringUtils.isBlank(name) || name.equals(chapter.htmlText())) {
                TextChapterInfo info = findChapterInfo(chapter, chapterInfos);
                if (info != null && !StringUtils.isBlank(info.getName())) {
                    name = info.getName();
                }
            }
            bookmark.setChapterName(name);
            bookmark.setOffset(startPosition);
            bookmark.setTotal(length);
            String sentence = chapter.getSentenceByOffset(startPosition);
            if (sentence != null) {
                bookmark.setLabel(sentence);
            }
            Logging.d(TAG, bookmark.toString());
            bookmarkModel.addBookmark(bookmark);
            if (bookmarkIcon != null) {
                bookmarkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    void removeBookmark() {
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            // Removal is keyed by the page at the current index, the same page the icon check
            // uses.
            bookmarkModel.removeBookmark(book.getBookId(), chapter.getPage(bookView.getCurrentPageIndex()));
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    final void startBatchDownload() {
        // Low storage shows a notice and nothing else. When a flow message exists whose app is
        // already downloaded or installed and getDownloadWordIsOpen is 1, the flow dialog replaces
        // the batch dialog. Any exception while checking falls back to the batch dialog.
        if (!FileUtils.hasEnoughStorageSpace()) {
            new AlertDialog(this).setMessage(R.string.not_enough_storage_space)
                    .setCenterButton(R.string.i_know).show();
        } else {
            boolean showBatchDialog;
            try {
                FlowMsg msg = FlowMsgHelper.getFlowMsg(FlowMsgHelper.getFlowMsgKey());
                if (msg != null) {
                    String downloadUrl = FlowMsgHelper.getDownloadUrl(msg);
                    String apkName = FlowMsgHelper.getApkName(msg);
                    boolean apkDownloaded = ApkUtils.isApkDownloaded(this, downloadUrl, apkName);
                    boolean installed = IflyHelper.isInstalled(this, msg.getFlowAppPackageName());
                    if ((apkDownloaded || installed) && msg.getDownloadWordIsOpen() == 1) {
                        FlowAppHelper.showFlowDialog(this, msg, installed, apkDownloaded, apkName, null);
                        showBatchDialog = false;
                    } else {
                        showBatchDialog = true;
                    }
                } else {
                    showBatchDialog = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showBatchDialog = true;
            }
            if (showBatchDialog) {
                showBatchDownloadDialog();
            }
        }
    }

    private void showBatchDownloadDialog() {
        // The dialog starts from the current chapter; with no chapter shown nothing opens. A
        // download stat event is sent only for books whose isVt9Book is false.
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            BatchDownloadListener listener = new BatchDownloadListener(this);
            batchDownloadDialog = BatchDownloadFragment.newInstance(this, book, chapterInfos, chapter, 10000, listener, activityInfo);
            batchDownloadDialog.showDialog(getDialogFragmentManager(), "");
            if (!book.isVt9Book()) {
                try {
                    StatUtils.onDownloadEvent(book.getBookId(), "1", String.valueOf(chapter.getChapterId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCenterClick() {
        showReadMenu(true, true);
        setReadMenuVisible(true);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Only reading mode uses the inactivity timeout; listening has it cancelled in
        // enterListenMode.
        if (readType == 1) {
            resetScreenTimeout();
        }
    }

    private void keepScreenOn() {
        Logging.d("keepScreenON", "open");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        Logging.d("keepScreenON", "close");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the chapter's 1-based place in this book's loaded catalog when it is there;
     * otherwise asks BookChapterManager. A null book id gives -1.
     */
    public int getChapterIdForBook(String bookId, boolean vt9, int chapterId) {
        if (bookId == null) {
            return -1;
        }
        // The loaded catalog is used only for the book on screen; the position is indexOf + 1, so
        // the first entry gives 1.
        if (chapterInfos != null && book != null && bookId.equals(book.getBookId())) {
            for (TextChapterInfo chapter : chapterInfos) {
                if (chapter != null && chapterId == chapter.getChapterId()) {
                    return chapterInfos.indexOf(chapter) + 1;
                }
            }
        }
        return BookChapterManager.getInstance().getChapterIndex(bookId, vt9, chapterId);
    }

    @Override
    public void onPayButtonClick(TextChapter chapter) {
        buyIfPay(chapter);
    }

    public void changePlayMode(final int playMode) {
        playerControlView.updateSpeaker(SpeechManager.getInstance().getSpeaker(), playMode);
    }

    /**
     * Mode 0 is passed with the current speaker.
     */
    public void resetPlayMode() {
        playerControlView.updateSpeaker(SpeechManager.getInstance().getSpeaker(), 0);
    }

    private void buyIfPay(TextChapter chapter) {
        if (chapter != null && book != null) {
            // Free chapters do nothing. Paid ones start a purchase with the index from
            // BookChapterManager and the flag true.
            if (TextChapter.isPayChapter(book, chapter)) {

                ChapterPayErrorListener callback = new ChapterPayErrorListener(this);
                buyHelper = new ChapterPurchaser(callback);

                int chapterIndex = BookChapterManager.getInstance().getChapterIndex(book.getBookId(), book.isVt9Book(), chapter.getChapterId());
                buyHelper.startPurchaseWithInfo(this, this, book, chapter, chapterIndex, true, activityInfo);
            }
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (book != null) {
            // The keys match those read by loadSavedState; nothing is written when no book is
            // loaded.
            outState.putParcelable("book", book);
            outState.putInt("read.type", readType);
        }
    }

    private void saveCurrentProgress() {
        // Only a visible page is saved, so listening mode saves nothing here. The chapter is
        // passed to SaveReadProgressTask, which runs on CommonExecutor's single executor.
        if (bookView.getVisibility() == View.VISIBLE) {
            TextChapter chapter = bookView.getCurrentChapter();
            CommonExecutor.executeSingle(new SaveReadProgressTask(this, chapter));
        }
    }

    @Override
    public void onDestroy() {
        // Pending clock and timeout messages are dropped first, so none reaches the handler after
        // teardown.
        messageHandler.removeCallbacksAndMessages(null);
        allowScreenOff();

        chapterOrderer.unregister(this);
        AdManager.release(adHandle);
        super.onDestroy();
        // The crash flag is cleared after super.onDestroy, marking a normal exit from the screen.
        clearListenCrashFlag();
        playerControlView.release();
    }


    private void turnToPreviousPage(boolean resumePlay) {
        if (currentChapter != null && bookView != null) {
            // Inside a chapter this moves back one page. On page 0 of the first chapter it only
            // shows the first-chapter toast. Otherwise it moves to the previous chapter and jumps
            // to the last page of the chapter bookView then reports.
            int currentPage = bookView.getCurrentPageIndex();
            if (bookView.getCurrentChapter() != null){
                if (currentPage > 0) {
                    bookView.jumpToPage(bookView.getCurrentChapter().getChapterId(), currentPage - 1);
                } else {
                    if (BookChapterManager.getInstance().isFirstChapter(book.getBookId(), book.isVt9Book(), bookView.getCurrentChapter().getChapterId())) {
                        onPreviousChapter(-1);
                    } else {
                        goPreviousChapter(resumePlay);
                        bookView.jumpToPage(bookView.getCurrentChapter().getChapterId(), bookView.getCurrentChapter().getPagesCount() - 1);
                    }
                }
            }


        }
    }

    private void turnToNextPage(boolean resumePlay) {
        if (currentChapter != null && bookView != null && bookView.getCurrentChapter() != null) {
            int pages = bookView.getCurrentChapter().getPagesCount();
            int currentPage = bookView.getCurrentPageIndex();
            // Inside a chapter this moves forward one page. On the last page of the last chapter
            // it calls onNextChapter(-1), which does nothing here; otherwise goNextChapter runs.
            if (currentPage < pages - 1) {
                bookView.jumpToPage(bookView.getCurrentChapter().getChapterId(), currentPage + 1);
            } else {
                if (BookChapterManager.getInstance().isLastChapter(book.getBookId(), book.isVt9Book(), bookView.getCurrentChapter().getChapterId())) {
                    onNextChapter(-1);
                } else {
                    goNextChapter(resumePlay);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume key releases are swallowed when key flipping is on and the menu is
                // closed, so the volume does not change after a page turn.
                if (ReadConfig.isVolumeKeyFlipEnabled() && !readMenuView.isShowing()) {
                    // Do nothing...
                } else {
                    result = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The ad overlay is closed first, then the menu; only when neither is open does back exit
        // the reader.
        if (readAdsView != null && readAdsView.getVisibility() == View.VISIBLE) {
            readAdsView.setVisibility(View.GONE);
            readAdsView.setAnimation(slideOutAnimation);
            rootLayout.removeView(readAdsView);
            return;
        }

        if (readMenuView.isShowing()) {
            showReadMenu(false, true);
            setReadMenuVisible(false);
        } else {
            exitReader();
        }
    }

    private void showReadMenu(boolean show, boolean anim) {
        // Does nothing unless the text is on screen. The menu view is attached to rootLayout on
        // first show and kept there.
        if (bookView.getVisibility() == View.VISIBLE && readMenuView != null) {
            if (show) {
                if (readMenuView.getParent() == null) {
                    rootLayout.addView(readMenuView);
                }
                if (book != null && bookView.getCurrentChapter() != null) {
                    updateChapterButtons(bookView.getCurrentChapter().getChapterId());
                } else {
                    readMenuView.setChapterButtonsEnabled(false, false);
                }
                if (book != null) {
                    // Batch download is offered only when the book's charge system is "1".
                    readMenuView.setBatchDownloadVisible("1".equals(book.getChargeSys()));
                }
                TextChapter chapter = bookView.getCurrentChapter();
                if (chapter != null) {
                    int total = chapter.getPagesCount();
                    if (total > 0) {
                        // Example: page index 3 of 10 gives 30.
                        int progress = (bookView.getCurrentPageIndex() * 100) / total;
                        this.readMenuView.setChapterProgress(progress);
                    }
                }

                readMenuView.show();

                if (downloadingView.getVisibility() == View.VISIBLE) {
                    downloadingView.setVisibility(View.GONE);
                }
            } else {
                readMenuView.hide(anim);
            }
        }
    }


    private void updateTimeView() {
        Calendar calendar = Calendar.getInstance();
        timeView.setText(timeFormat.format(calendar.getTime()));
        if (messageHandler == null) {
            messageHandler = new RefreshHandler(this);
        }
        // Each call schedules the next tick after one minute, and the handler calls this method
        // again, so the clock refreshes every minute until the messages are removed.
        messageHandler.sendEmptyMessageDelayed(0, 60 * 1000);
    }

    private void preloadChapters(int chapterId) {
        // Only with a network connection and a non-empty catalog.
        if (book != null && IflyHelper.isConnectNetwork(this)) {
            if (ListUtils.isEmpty(chapterInfos)) return;
            int index = -1;
            int size = chapterInfos.size();
            for (int i = 0; i < size; i++) {
                TextChapterInfo info = chapterInfos.get(i);
                if (info != null && chapterId == info.getChapterId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                List<TextChapterInfo> infos = new ArrayList<>();
                // Queues up to five following chapters. Example: position 3 of 8 gives positions 4
                // to 7; the last chapter queues nothing.
                int max = Math.min(index + 6, size);
                for (int i = index + 1; i < max; i++) {
                    final TextChapterInfo info = chapterInfos.get(i);
                    infos.add(info);
                }
                if (!ListUtils.isEmpty(infos)) {
                    if (chapterPreloader == null) {
                        chapterPreloader = new ChapterPreloader(book, false);
                    }
                    chapterPreloader.preload(infos);
                }
            }
        }
    }

    /**
     * Shown only when the stored book id matches the book being listened to. The dialog is built
     * once and reused; its listen button takes the stored book and chapter index of each showing.
     */
    private void showAudioToTtsDialog() {
        // The preference holds the book id and chapter index stored for a pending switch; the
        // dialog appears only when a listening book exists and the stored id is non-empty.
        Book book = ListenConfig.getInstance().getListeningBook();
        String bookId = PreferenceUtils.getInstance().getString("audio_to_tts_book_id");
        int chapterIndex = PreferenceUtils.getInstance().getInt("audio_to_tts_chapter_index");
        if (book != null && !TextUtils.isEmpty(bookId)) {
            if (book.getBookId().equals(bookId) && bookId.equals(book.getBookId())) {
                if (playOnTtsDialog == null) {
                    playOnTtsDialog = new AlertDialog(this);
                    playOnTtsDialog.setTitle(R.string.player_tip_title);
                    playOnTtsDialog.setMessage(R.string.audio_to_tts);
                    playOnTtsDialog.setLeftButton(R.string.alert_cancel, new ClearTtsBookIdClickListener(this));
                    playOnTtsDialog.setHighlight(AlertDialog.BTN_NEGATIVE);
                }
                playOnTtsDialog.setRightButton(R.string.listen_tts, new StartTtsListenClickListener(this, book, chapterIndex));
                playOnTtsDialog.setCanceledOnTouchOutside(false);
                playOnTtsDialog.show();
            }
        }
    }

    @Override
    public void onPreviousChapter(int index) {
        Logging.d("TAG", "onPreviousChapter chapterIndex:" + index);
        // Both 0 and -1, the value turnToPreviousPage passes, show the first-chapter toast.
        if (index == 0 || index == -1) {
            if (ReadConfig.isNightMode(this)) {
                showToastRes(R.string.first_chapter);
            } else {
                showToastRes(R.string.first_chapter);
            }
        }
    }

    @Override
    public void onNextChapter(int index) {

    }

    @Override
    public void onRecommendShown() {

    }

    @Override
    public void onRecommendedBooksClick(TextBooksRecommendedInfo info) {
        allowLastChapterTip = false;
        // The info gets the current book's id before it is handed to RecommendWebActivity. A URL
        // not starting with "http" is first completed by AppUtils.buildH5Url, and a blank URL
        // opens nothing.
        info.setBookId(book.getBookId());
        String detailH5Url = info.getH5Url();
        if (!StringUtils.isBlank(detailH5Url)) {
            if (detailH5Url.startsWith("http")) {
                RecommendWebActivity.start(this, detailH5Url, info);
            } else {
                detailH5Url = AppUtils.buildH5Url(detailH5Url);
                RecommendWebActivity.start(this, detailH5Url, info);
            }
        }
    }

    @Override
    public void onRecommendClosed() {
        if (allowLastChapterTip) {
            showLastChapterTip();
        }
    }

    public void onFeedbackSuccess() {
        // The three saved feedback entries are emptied before the success toast.
        PreferenceUtils.getInstance().putString("feed_book_error", "");
        PreferenceUtils.getInstance().putString("feed_book_error_contact", "");
        PreferenceUtils.getInstance().putString("feed__book_error_index", "");
        showToast(getString(R.string.read_feed_success));
    }

    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    protected void onPayChapterRequired(Book book, TextChapter chapter) {
        // An unparsable or negative index starts no purchase; the flag passed is true only in
        // reading mode.
        int index = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        if (index >= 0) {
            boolean isRead = readType == 1;
            BuyChapterPayListener callback = new BuyChapterPayListener(this, book);
            buyHelper = new ChapterPurchaser(callback);
            buyHelper.startPurchaseWithInfo(this, this, book, chapter, index, isRead, activityInfo);
        }
    }

    protected void playAudioFromBook(Book book, TextChapter textChapter) {
        if (book == null || textChapter == null) {
            return;
        }
        // Unlike the other play paths, this always asks for cellular confirmation, with no cached
        // or offline shortcut.
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            PlayConfirmListener callback = new PlayConfirmListener(this, service, book, textChapter);
            CellularPlayConfirm.show(activityContext, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
        }
    }

    private void resetScreenTimeout() {
        // cancelScreenTimeout also creates the handler when missing. Each call pushes the
        // screen-off deadline to 30 minutes from now and turns keep-screen-on back on.
        cancelScreenTimeout();
        messageHandler.sendEmptyMessageDelayed(1, 30 * 60 * 1000);
        keepScreenOn();
    }

    private void cancelScreenTimeout() {
        if (messageHandler == null) {
            messageHandler = new RefreshHandler(this);
        }
        messageHandler.removeMessages(1);
    }

    @Override
    protected String getPageName() {
        // Both names are string resources formatted with the book id.
        if (readType == 2) {
            return getString(R.string.listen_book_page_name, book.bookId);
        }
        return getString(R.string.read_book_page_name, book.bookId);
    }

    /**
     * The weak reference keeps delayed messages from holding the activity; messages arriving after
     * it is destroyed or finishing are ignored.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<BookReadActivity> activityRef;

        RefreshHandler(BookReadActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BookReadActivity activity = this.activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                switch (msg.what) {
                    case 0:
                        activity.updateTimeView();
                        break;
                    case 1:
                        activity.allowScreenOff();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static final void setListenCrashFlag() {
        // Stays true while this screen is alive and is cleared on destroy and before any activity
        // is started, so a true value seen at startup means the process ended inside this screen.
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory", true);
    }

    private static final void clearListenCrashFlag() {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory", false);
    }

    public static final boolean isListenCrashFlagSet() {
        return PreferenceUtils.getInstance().getBoolean("key.read.listen.crash.memory", false);
    }

    /**
     * Written as true for reading and false for listening, by reloadContent and the mode switches.
     */
    public static final void setListenCrashType(boolean crashType) {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory.type", crashType);
    }

    public static final boolean isListenCrashType() {
        return PreferenceUtils.getInstance().getBoolean("key.read.listen.crash.memory.type");
    }

    // Every started activity clears the crash flag.
    private boolean shouldClearCrashFlag(Intent intent) {
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // Clearing here means that leaving for another screen is never counted as ending inside
        // the reader.
        if (shouldClearCrashFlag(intent)) {
            clearListenCrashFlag();
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (shouldClearCrashFlag(intent)) {
            clearListenCrashFlag();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Returns -1 for a null lyric or chapter, a negative or unparsable chapter index, or a time
     * string that cannot be converted. Unless fetchFirstSentence is true, the offset first snaps
     * to the start of its sentence; a missing sentence leaves the time at its default.
     */
    public static long getAudioTimeMillis(int offset, AudioLrc lrc, TextChapter textChapter, boolean fetchFirstSentence) {
        if (lrc == null || textChapter == null) {
            return -1;
        }
        int chapterIndex = NumberUtils.parseInt(textChapter.getChapterIndex(), -1);
        if (chapterIndex < 0) {
            return -1;
        }

        long fromTime = -1;
        String time = "00:00";
        if (!fetchFirstSentence) {
            int[] sentence = textChapter.getSentenceRangeByOffset(offset);
            if (sentence != null) {
                time = lrcTimeAtOffset(lrc, chapterIndex, textChapter, sentence[0]);
            }
        } else {
            time = lrcTimeAtOffset(lrc, chapterIndex, textChapter, offset);
        }
        try {
            fromTime = DateTimeUtil.timeStringToMills(time);
        } catch (Exception ex) {
        }
        return fromTime;
    }

    /**
     * Lyric lines must be ordered by their chapter offsets for the search to work. The offset
     * becomes chapter index plus a fraction of the chapter. Example: chapter 3, position 201 of
     * 1000 words gives 3.2.
     */
    private static String lrcTimeAtOffset(AudioLrc lrc, int chapterIndex, TextChapter textChapter, int position) {
        if (lrc == null) return "00:00";
        List<AudioLrc.LrcLine> lrcList = lrc.getLrcItemList();
        if (lrcList.isEmpty()) {
            return "00:00";
        }

        float offset = chapterIndex + (position - 1.0f) / textChapter.totalWordsCount();

        String time;
        int index = 0;

        int minIndex = 0;
        int maxIndex = lrcList.size() - 1;
        AudioLrc.LrcLine itemAtIndex = null;
        // binary search for the line covering the offset
        while (true) {
            if (minIndex > maxIndex) {
                time = "00:00";
                break;
            }
            index = (minIndex + maxIndex) >>> 1;
            itemAtIndex = lrcList.get(index);
            // Ranges are inclusive; a value between two lines ends the search with the default
            // time and with index left at the last probe.
            if (offset < itemAtIndex.getFromChapterOffset()) {
                maxIndex = index - 1;
            } else if (offset > itemAtIndex.getToChapterOffset()) {
                minIndex = index + 1;
            } else {
                time = itemAtIndex.getTime();
                break;
            }
        }
        // When the search ends on the first or last line, that line's time is returned even if the
        // offset fell outside it.
        if (index == 0) return lrcList.get(0).getTime();
        if (index == lrcList.size() - 1) {
            return lrcList.get(lrcList.size() - 1).getTime();
        }
        // Otherwise the next line's time is used when the offset is nearer the end of the probed
        // line. Example: a line spanning 3.10 to 3.20 with offset 3.18: 0.08 > 0.02, so the next
        // line wins.
        if (offset - itemAtIndex.getFromChapterOffset()
                > itemAtIndex.getToChapterOffset() - offset) {
            time = lrcList.get(index + 1).getTime();
        }
        return time;
    }

    private TextChapterInfo getChapterInfoAt(Book other, int index) {
        TextChapterInfo info = null;
        // Only the same book, matched by id and isVt9Book, is looked up. The index is 1-based, so
        // index 1 reads the first catalog entry.
        if (other != null && this.book != null
                && other.getBookId().equals(book.getBookId())
                && other.isVt9Book() == book.isVt9Book()) {
            if (!ListUtils.isEmpty(chapterInfos)) {
                info = ListUtils.getItem(chapterInfos, index - 1);
            }
        }
        return info;
    }

}
