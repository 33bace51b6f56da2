/*
 * Runs a paged book reader. Chapter text comes either from the offline download cache or from a
 * chapter-content request, and ChapterParser and TextPaginator split it into pages. Three
 * SEEBPageView children of a PagesScrollView show the previous, current and next page. Three
 * chapter slots (prev, curr and next), each holding a chapter object, its pages and its raw text,
 * rotate when the reader crosses a chapter boundary in turnToNextPage or turnToPrevPage, while
 * screenIndex and currentChapterNumber locate the visible page. Request observers post loading and
 * result messages to handleListener and uiHandler, which update the pull-down header, toasts and
 * reader views on the UI thread. Around this sit the menu and catalog panels, bookmarks,
 * read-aloud through TTSHelper, and a screen-on and dimming countdown that each user action
 * restarts.
 */
package com.obvelia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.Book;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ChapterInfo;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.business.content.item.SEEBPluginChapter;
import com.iflytek.business.content.readtext.ReadSpeaker;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.readtext.WordXY;
import com.iflytek.business.content.tts.ITTSListener;
import com.iflytek.business.content.tts.SpeechParameter;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.business.purchase.PurchaseManager;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BatteryListener;
import unnamed.BookmarkItem;
import unnamed.CatalogPanel;
import unnamed.ChapterParser;
import unnamed.DrawListener;
import unnamed.BookmarkManager;
import unnamed.ScrollListener;
import unnamed.TextPaginator;
import unnamed.DebugLog;
import unnamed.MenuController;
import unnamed.PluginConstants;
import unnamed.ResourceIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.DimenIds;
import unnamed.PageStyle;

public class GuGuBookReadActivity extends ObveLiaBaseActivity implements BatteryListener, DrawListener,
        ScrollListener {
    /**
     * Set to true in chapterContentObserver once a chapter's content has been applied; the same
     * step sets sIsChapterLoading and sFullScreenLocked to false.
     */
    public static boolean pageSwitchEnabled;
    public static boolean sIsChapterLoading;
    public static boolean sFullScreenLocked;
    static final String TAG = GuGuBookReadActivity.class.getSimpleName();

    public static SEEBPluginChapter sCurrentChapter = null;
    public static BookItemInfo sCurrentBookItem = null;
    public static BookmarkManager sSharedBookmarkManager = null;
    /**
     * Set in onCreate and cleared in onDestroy; the uiHandler toast and the bookmark toasts of
     * menu action 6 use it as their context.
     */
    public static GuGuBookReadActivity sInstance = null;
    public static int sPendingPosition = 0;
    public static int sPendingType = 0;
    public static String sPendingTag = null;
    /**
     * Mirrors openedChapterId. onCreate, switchToPendingChapter and updateChapterIndexFromPending
     * keep the two in step, and clearSessionState sets it to null.
     */
    public static String sOpenedChapterId = null;
    public static String sPendingFlag = null;
    /**
     * Obtained in onCreate only on the cached-book path; otherwise onResume obtains it. Code that
     * reads aloud checks it for null first.
     */
    TTSHelper ttsHelper;
    /**
     * True after menu action 11 pauses read-aloud, false after actions 10, 12 or 13. While it is
     * true, a tap that hides the speech settings resumes speech, and the back key skips hiding the
     * settings and goes on to stop speech.
     */
    public boolean isSpeechPaused = false;
    Toast toast = null;
    /**
     * Text colour read from the page style once in onCreate and applied to the title, time and
     * progress labels.
     */
    private Integer textColor = null;
    private int titleBarHeight = 0;
    private int bottomBarHeight = 0;
    private View backgroundView = null;
    /**
     * Page area size set in onCreate: the full screen width, and the screen height plus the status
     * bar less the title and bottom bar heights. The same values are written into the page style
     * that pagination uses.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    TextView chapterNameView = null;
    public TextView progressText = null;
    private TextView timeView = null;
    /**
     * Draws the battery icon through drawBatteryIcon. Its draw object is the filled width in
     * pixels that onBatteryChanged computes.
     */
    private DrawView batteryView = null;
    private PagesScrollView pagesScrollView = null;
    /**
     * Zero-based index of the visible page within currChapterPages. Page turns move it by one, and
     * a chapter crossing sets it to 0 or to the previous chapter's last page. Seeks and relayouts
     * recompute it from character offsets.
     */
    private int screenIndex = 0;
    /**
     * Counts the end-of-book screen that lies beyond the last page of the last chapter.
     * enterFinalPageState raises it to at most 1, and turning back from that screen lowers it to
     * 0. checkScrollEdge and prepareScroll read it, so exactly one turn past the last page is
     * allowed.
     */
    private int pendingScrollPages = 0;
    /**
     * Direction of the gesture in progress, recorded from the Prev and Next events of onScroll or
     * onScrollEnd. The EScroll_End handling in onScrollEnd acts on it, as does the default branch
     * of onScroll, and each then resets it to EScroll_None.
     */
    private PagesScrollView.ScrollType scrollType = PagesScrollView.ScrollType.EScroll_None;
    /**
     * Direction of the last completed turn or chapter load. When a new gesture goes the other way,
     * scrollDirectionChanged is set and the scroll lock is released.
     */
    private PagesScrollView.ScrollType lastScrollType = PagesScrollView.ScrollType.EScroll_None;
    private boolean scrollDirectionChanged = false;
    private final long scrollDebounceMs = 500L;
    /**
     * Time of the last event accepted by the default branches of onScroll and onScrollEnd. Events
     * that arrive within 500 ms of it are dropped.
     */
    private long lastScrollTime = 0;
    private String pendingChapterId = null;
    private boolean isBookLoaded = false;
    /**
     * One-based number of the chapter in the curr slot. hasNextChapter and hasPrevChapter compare
     * it with 1 and with totalChapterCount, and offline chapters are addressed by it.
     */
    int currentChapterNumber = 1;
    /**
     * Three chapter slots. Each slot's SEEBPluginChapter carries the chapter index as a string,
     * and the matching TextPaginator holds its pages. The isPrevChapterReady, isCurrChapterReady
     * and isNextChapterReady checks count a slot as loaded only when that index matches and the
     * paginator has pages.
     */
    private SEEBPluginChapter prevChapter = null;
    SEEBPluginChapter currChapter = null;
    private SEEBPluginChapter nextChapter = null;
    private TextPaginator prevChapterPages = null;
    private TextPaginator currChapterPages = null;
    private TextPaginator nextChapterPages = null;
    /**
     * The three views added to pagesScrollView in onCreate. bindPageViews and the turn methods
     * fill the prev, curr and next fields below from the scroll view's getPrevView, getMiddleView
     * and getNextView, not from these three fields.
     */
    private SEEBPageView pageViewFirst = null;
    private SEEBPageView pageViewSecond = null;
    private SEEBPageView pageViewThird = null;
    private SEEBPageView prevPageView = null;
    private SEEBPageView currPageView = null;
    private SEEBPageView nextPageView = null;
    /**
     * Inflated once in onCreate and attached to pagesScrollView as a fourth child only near the
     * end of the last chapter. addFeedbackPageView and removeFeedbackPage attach and detach it.
     */
    private View feedbackPageView = null;
    private TextView feedbackTextView = null;
    private TextView notCompleteTextView = null;
    private LinearLayout feedbackLayout = null;
    private Button urgeButton = null;
    /**
     * True while the end-of-book screen is shown. It keeps the overlay labels hidden and lets a
     * backward turn start from page 0 of a one-page book. It is also saved as the
     * read-to-final-page flag of the shelf entry.
     */
    private boolean isAtFinalPage = false;
    /**
     * The screens layoutPagesForChapter shows at the book's end: the end-of-book page (3), or the
     * last page with the end-of-book page after it (2).
     */
    private final int endOfBookScreen = 0x3;
    private final int lastPageScreen = 0x2;
    private final int middleScreen = 0x1;
    /**
     * Assigned in onCreate as the same object as SystemInfo.readPageParam, so style changes made
     * here change that shared value too. Its pageTurnEnabled field gates the volume keys.
     */
    private PageStyle readPageParam = null;
    String openedChapterId = null;
    /**
     * Strings taken from the book info or catalog response, or from the cached book.
     * feeChapterIndex goes to the catalog panel and the shelf entry; latestChapterIndex goes only
     * to the shelf entry.
     */
    String feeChapterIndex = null;
    String latestChapterIndex = null;
    String bookName = null;
    String authorName = null;
    private String coverUrl = null;
    /**
     * Raw chapter texts for the three slots. currChapterData is cleared when a content request
     * starts. isChapterOpened checks it, and relayoutPages and refreshCurrentChapter paginate from
     * it. The other two rotate with the slots.
     */
    String currChapterData = null;
    private String prevChapterData = null;
    private String nextChapterData = null;
    /**
     * Chapter index, as a string, of the chapter being opened. The content, purchase and offline
     * paths set it first. switchToPendingChapter or updateChapterIndexFromPending then make it the
     * current chapter.
     */
    String pendingChapterIndex = null;
    /**
     * Catalog entries in list order. The catalog response appends to it, and menu action 2 fills
     * it from the offline catalog only while it is empty. updateChapterDownloadStatus matches its
     * entries to the cache by position.
     */
    Vector<SEEBPluginChapter> chapterList = new Vector<SEEBPluginChapter>();
    private String catalogTitle = null;
    private String pendingTitle = null;
    String bookId = null;
    private String pendingBookName = null;
    /**
     * Character offset within the current chapter to open at, or -1 for none. It starts from the
     * intent's position extra, refreshCurrentChapter turns it into screenIndex, and chapter loads
     * set it back to -1.
     */
    private int seekOffset = -1;
    /**
     * Set from the book info: bookType 2 makes the book serial, and isOver 1 marks it finished.
     * Together they decide whether the feedback page shows the urge button or the not-complete
     * link.
     */
    boolean isSerial = false;
    boolean isOver = false;
    /**
     * Loaded from the cached book in onCreate. When it is true, layoutPagesForChapter goes
     * straight to the end-of-book screen from the last page. exitFinalPageState clears it.
     */
    private boolean readToFinalPage = false;
    private boolean hasUpdate = false;
    /**
     * Taken from the ISVIEW_CATALOG extra. In this mode the reader opens on the catalog, the back
     * key exits instead of closing panels, and onCreate does not set the screen-on flag.
     * loadChapter turns the mode off.
     */
    boolean isViewCatalog = false;
    /**
     * Set by menu action 2. With it set, the book info observer drives the pull-down header and
     * opens the catalog when the info arrives.
     */
    boolean isCatalogRequested = false;
    /**
     * Set by prepareScroll for every backward request, so that a chapter laid out by
     * refreshCurrentChapter starts on its last page. resetSkipScrollFlag clears it before menu,
     * catalog and forward loads.
     */
    private boolean isLastPrevAction = false;
    private boolean isFromBookshelf = false;
    /**
     * Set after a failed chapter load, a load whose answer raises a JSON error, or a purchase
     * result of 2001 or 2002. It is cleared when a load starts or succeeds, or when the scroll
     * direction changes. checkScrollLocked reports it, and onScroll does not blank the neighbour
     * view while it is set.
     */
    private boolean isScrollLocked = false;
    /**
     * When false, the next turn within a chapter leaves screenIndex unchanged and only sets this
     * back to true. Content errors and purchase results 2001 or 2002 set it to false.
     */
    boolean shouldStepScreen = true;
    private BookItemInfo bookItemInfo = null;
    private int readMode = 1;
    private MenuController menuController = null;
    CatalogPanel catalogPanel = null;
    /**
     * Track whether the menu and catalog views are attached to rootView, so each is added or
     * removed once. The volume, menu and back keys check them.
     */
    private boolean isMenuShown = false;
    private boolean isCatalogShown = false;
    private View rootView = null;
    BookmarkManager bookmarkManager = null;
    /**
     * Id of a bookmark lying on the current screen, or null. updateBookmarkState recomputes it
     * after turns, and menu action 6 passes it to toggleBookmark and stores the id that comes
     * back.
     */
    String currentBookmark = null;
    ImageView bookmarkIcon = null;
    /**
     * The clock task runs on the Timer's own thread, so it only posts an arg2 2 message to
     * uiHandler, and timeView is updated on the handler's thread.
     */
    private Timer clockTimer = null;
    private TimerTask clockTask = null;
    private CommonBroadcastReceiver batteryReceiver = null;
    /**
     * When it is not -1, updateProgressDisplay shows this offset instead of the one computed from
     * screenIndex. Menu actions 110 and 111 set it to 0, and every Prev or Next scroll event sets
     * it back to -1.
     */
    private int seekToReadOffset = -1;
    /**
     * Offset last shown by updateProgressDisplay. loadChapter does not lay out the same chapter
     * again when it is asked for this offset a second time.
     */
    private int lastReadOffset = -1;
    /**
     * True while dimScreen has lowered the window brightness, so restoreBrightness changes the
     * window only after a dim.
     */
    private boolean isBrightnessAdjusted = false;
    public boolean isChapterReady = true;
    /**
     * Chapter count from the book info or the cached book. It stays 0 until one of them is read,
     * and hasNextChapter is false meanwhile.
     */
    int totalChapterCount = 0;
    private boolean isUserLoggedIn = false;
    private Timer scheduleTimer = null;
    /**
     * System brightness read in onCreate; 0 when the setting is missing.
     */
    private int originalBrightness = -1;
    /**
     * Receives the messages posted by the three send helpers. 10202 starts the pull-down header's
     * refresh as a loading indicator and 10203 ends it. 10204 shows obj as a toast for 1000 ms.
     * 10205 and 10206 set the urge button and the not-complete link: arg1 0 enables them again,
     * and any other value marks them as sent.
     */
    HandleListener handleListener = new HandleListener() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10202:
                    activity.mPtrFrame.autoRefresh();
                    break;
                case 10203:
                    activity.mPtrFrame.refreshComplete();
                    break;
                case 10204: {
                    String text = String.valueOf(message.obj);
                    ToastUtil.showToast(activity.context, text, 1000);
                    break;
                }
                case 10205:
                    if (message.arg1 == 0) {
                        activity.setUrgeButtonState(true, true);
                        break;
                    }
                    activity.setUrgeButtonState(false, true);
                    break;
                case 10206:
                    if (message.arg1 == 0) {
                        activity.setNotCompleteButtonState(true, true);
                        break;
                    }
                    activity.setNotCompleteButtonState(false, true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Observes the not-complete report. Any outcome other than state 4096 stores record 0 for the
     * book and enables the link again through message 10206, so the reader can send the report
     * again. State 4096 stores record 1, which updateFeedbackView later reads to show the link as
     * already sent.
     */
    IObserver notCompleteObserver = new IObserver() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void onError(int errorCode) {
            // Error 4099 gets its own hint; every other error code gets the generic failure hint.
            if (errorCode == 4099) {
                activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackErrorHint));
            } else {
                activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackFailedHint));
            }
            Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_book_not_cmpl", 0);
            activity.sendDelayedMessageWithArgs(10206, null, 0, 0);
        }

        @Override
        public void onResult(Result result) {
            if (result.getState() == 4096) {
                Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_book_not_cmpl", 1);
                activity.sendDelayedMessageWithArgs(10206, null, 1, 0);
            } else {
                Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_book_not_cmpl", 0);
                activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackFailedHint));
                activity.sendDelayedMessageWithArgs(10206, null, 0, 0);
            }
        }

        @Override
        public void onStart() {
        }
    };
    /**
     * Follows the same flow as notCompleteObserver for the urge request, with record key
     * feedback_urge_new and message 10205 driving urgeButton.
     */
    IObserver urgeObserver = new IObserver() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void onError(int errorCode) {
            if (errorCode == 4099) {
                activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackErrorHint));
            } else {
                activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackFailedHint));
            }
            Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_urge_new", 0);
            activity.sendDelayedMessageWithArgs(10205, null, 0, 0);
        }

        @Override
        public void onResult(Result result) {
            if (result.getState() == 4096) {
                Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_urge_new", 1);
                activity.sendDelayedMessageWithArgs(10205, null, 1, 0);
            } else {
                activity.sendDelayedMessage(10204, activity.context.getString(StringIds.feedbackFailedHint));
                Feedbacker.getInstance(activity.context).saveFeedbackRecord(activity.bookId, "feedback_urge_new", 0);
                activity.sendDelayedMessageWithArgs(10205, null, 0, 0);
            }
        }

        @Override
        public void onStart() {
        }
    };
    /**
     * Handler created with the activity. The dim message is sent with what 257 and empty
     * arguments, so after dimming it reaches the default branch below with arg1 0 and does nothing
     * more.
     */
    Handler uiHandler = new Handler() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void handleMessage(Message message) {
            if (message.what == 257) {
                Logging.e("handleMessage", "----closeScreen----");
                activity.cancelScreenTimer();
                activity.dimScreen();
            }
            // arg2 2 refreshes the clock, 3 shows obj as a toast, and 4096 reapplies the screen-on
            // setting. Any other value refreshes the reader views, but only when arg1 is nonzero.
            switch (message.arg2) {
                case 2:
                    activity.updateTimeDisplay(true);
                    break;
                case 3:
                    try {
                        String text = (String) message.obj;
                        if (text != null) {
                            // Reuse a single toast so repeated messages replace each other
                            if (activity.toast == null) {
                                activity.toast = Toast.makeText(GuGuBookReadActivity.sInstance, text, Toast.LENGTH_SHORT);
                            } else {
                                activity.toast.setText(text);
                                activity.toast.setDuration(Toast.LENGTH_SHORT);
                            }
                            activity.toast.show();
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 4096:
                    activity.applyScreenOnSetting();
                    break;
                default:
                    if (message.arg1 != 0) {
                        // A non-null obj also closes the catalog and the menu before the views
                        // refresh.
                        if (message.obj != null) {
                            activity.showCatalog(false);
                            activity.toggleMenu(false);
                        }
                        if (activity.chapterNameView != null && activity.currChapter.chapterName != null) {
                            activity.chapterNameView.setText(activity.currChapter.chapterName);
                        }
                        if (activity.bookmarkIcon != null) {
                            // The icon shows only when a current bookmark exists.
                            if (activity.currentBookmark != null) {
                                activity.bookmarkIcon.setVisibility(View.VISIBLE);
                            } else {
                                activity.bookmarkIcon.setVisibility(View.GONE);
                            }
                        }
                        if (activity.progressText != null) {
                            activity.updateProgressDisplay(2);
                        }
                        if (activity.getCurrentPageView() != null) {
                            activity.getCurrentPageView().invalidate();
                        }
                        Logging.d(GuGuBookReadActivity.TAG, "handler ,default case ,call PreloadNextChapter in ");
                        Logging.d(GuGuBookReadActivity.TAG, "handler ,default case ,call PreloadNextChapter out ");
                    }
                    break;
            }
        }
    };
    /**
     * Observes the book info request. On state 4096 it copies the name, author, chapter count and
     * the serial and finished flags into the activity and starts the catalog download. It then
     * refreshes the feedback page on the UI thread and hands the info to the catalog panel,
     * opening the catalog when it was asked for. The header messages are sent only while menu
     * action 2 is waiting for the catalog.
     */
    IObserver bookInfoObserver = new IObserver() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void onError(int errorCode) {
            if (activity.isCatalogRequested) {
                activity.sendDelayedEmptyMessage(10203);
            }
        }

        @Override
        public void onResult(Result result) {
            if (activity.isCatalogRequested) {
                activity.sendDelayedEmptyMessage(10203);
            }
            int state = result.getState();
            try {
                if (state == 4096) {
                    Logging.d(GuGuBookReadActivity.TAG, "result = " + result.getJsonResult());
                    JSONObject json = new JSONObject(result.getJsonResult());
                    if (json != null) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            activity.feeChapterIndex = data.getString("feeChapter");
                            activity.latestChapterIndex = data.getString("latestChapterIndex");
                            activity.bookName = data.getString("name");
                            activity.authorName = data.getString("author");
                            String count = data.getString("count");
                            // count arrives as a string. totalChapterCount bounds hasNextChapter
                            // and the catalog request range.
                            activity.totalChapterCount = Integer.valueOf(count);
                            String bookType = data.getString("bookType");
                            if (bookType != null && bookType.equals("2")) {
                                activity.isSerial = true;
                            } else {
                                activity.isSerial = false;
                            }
                            String over = data.getString("isOver");
                            if (over != null && over.equals("1")) {
                                activity.isOver = true;
                            } else {
                                activity.isOver = false;
                            }
                            // Started before the UI post, so the catalog download runs with the
                            // chapter count just read.
                            activity.loadCatalogList();
                            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.updateFeedbackView();
                                    if (activity.catalogPanel != null) {
                                        activity.catalogPanel.setBookName(activity.bookName);
                                        activity.catalogPanel.setAuthor(activity.authorName);
                                        activity.catalogPanel.setFeeChapterIndex(activity.feeChapterIndex);
                                        activity.catalogPanel.setChapterCount(activity.totalChapterCount);
                                        if (activity.bookmarkManager != null) {
                                            activity.bookmarkManager.setBookName(activity.bookName);
                                            activity.catalogPanel.setBookmarkManager(activity.bookmarkManager);
                                        }
                                        if (activity.isViewCatalog) {
                                            activity.catalogPanel.setVisible(true);
                                            activity.openCatalog();
                                        }
                                        if (activity.isCatalogRequested) {
                                            activity.catalogPanel.setVisible(true);
                                            activity.openCatalog();
                                        }
                                    }
                                }
                            }, 0L);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            if (activity.isCatalogRequested) {
                activity.sendDelayedEmptyMessage(10202);
            }
        }
    };
    /**
     * Observes the catalog request made by requestBookCatalog. Each entry of data.lists becomes a
     * chapter appended to chapterList. Download flags are then copied from the cache, and on the
     * UI thread the panel receives the list and is shown with the opened chapter selected.
     */
    IObserver catalogObserver = new IObserver() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void onError(int errorCode) {
            activity.sendDelayedEmptyMessage(10203);
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity.context, activity.context.getString(StringIds.catalogLoadFailedHint), 500);
                }
            }, 0L);
        }

        @Override
        public void onResult(Result result) {
            activity.sendDelayedEmptyMessage(10203);
            if (result.getState() == 4096) {
                try {
                    Logging.d(GuGuBookReadActivity.TAG, "result = " + result.getJsonResult());
                    JSONObject json = new JSONObject(result.getJsonResult());
                    if (json != null) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            activity.feeChapterIndex = data.getString("feeChapter");
                            JSONArray lists = data.getJSONArray("lists");
                            if (lists != null) {
                                // Entries are appended in response order after whatever
                                // chapterList already holds.
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject item = lists.getJSONObject(i);
                                    if (item != null) {
                                        String chapterName = item.getString("chapterName");
                                        String chapterIndex = item.getString("chapterIndex");
                                        SEEBPluginChapter chapter = new SEEBPluginChapter();
                                        chapter.setChapterIndex(chapterIndex);
                                        chapter.setChapterName(chapterName);
                                        activity.chapterList.add(chapter);
                                    }
                                }
                            }
                            activity.updateChapterDownloadStatus();
                            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.catalogPanel != null) {
                                        activity.catalogPanel.setChapterList(activity.chapterList, activity.openedChapterId);
                                        activity.catalogPanel.setCurrentChapter(activity.openedChapterId);
                                        activity.showCatalog(true);
                                        activity.catalogPanel.show();
                                    }
                                }
                            }, 0L);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStart() {
            activity.sendDelayedEmptyMessage(10202);
        }
    };
    /**
     * Observes a chapter price request. A successful response opens ObveLiaUnFullActivity with
     * request code 1000.
     */
    IObserver syncObserver = new IObserver() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void onError(int errorCode) {
            activity.sendDelayedEmptyMessage(10203);
        }

        @Override
        public void onResult(Result result) {
            int userCoins = 0;
            activity.sendDelayedEmptyMessage(10203);
            if (result.getState() == 4096) {
                try {
                    JSONObject json = new JSONObject(result.getJsonResult());
                    if (json != null) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            float price = 0.0F;
                            String pricePlanList = "";
                            int chargeWay = 0;
                            int coins = 0;
                            try {
                                chargeWay = data.getInt("chargeWay");
                                // chargeWay 1 takes coins and price from data itself. Any other
                                // way takes them from the first entry of pricePlanList, and the
                                // whole plan list is passed on as a string.
                                if (chargeWay == 1) {
                                    coins = data.getInt("coins");
                                    price = Float.parseFloat(data.getString("price"));
                                } else {
                                    JSONObject plan = (JSONObject) data.getJSONArray("pricePlanList").get(0);
                                    coins = plan.getInt("coins");
                                    price = Float.parseFloat(plan.getString("price"));
                                }
                                pricePlanList = data.getString("pricePlanList");
                                userCoins = data.getInt("userCoins");
                            } catch (Exception e) {
                                // missing price fields keep the defaults above
                            }
                            ((Activity) activity.context)
                                    .startActivityForResult(new Intent(activity.context, ObveLiaUnFullActivity.class)
                                    .putExtra("chargeWay", chargeWay).putExtra("pricePlanList", pricePlanList.toString()).putExtra("coins", coins)
                                    .putExtra("price", price).putExtra("userCoins", userCoins).putExtra("chapterID", activity.pendingChapterIndex)
                                    .putExtra("chapterIndex", activity.pendingChapterIndex).putExtra("contentID", activity.bookId)
                                    .putExtra("openNewPage", "true").setAction("android.intent.action.VIEW"), 1000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStart() {
            activity.sendDelayedEmptyMessage(10202);
        }
    };
    /**
     * Chapter-content observer for the read activity, which also learns whether the chapter is
     * bought. onStart sends UI state 10202, and both end callbacks send 10203 before doing
     * anything else.
     */
    IObserver chapterContentObserver = new IObserver() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override
        public void onStart() {
            // Clearing the text makes isChapterOpened false until the new chapter arrives, so a
            // catalog tap during the load sends the request again.
            this.activity.currChapterData = null;
            this.activity.sendDelayedEmptyMessage(10202);
            // Unlocks scrolling and lets the next turn step the page while the load runs.
            this.activity.setScrollLocked(false);
            this.activity.shouldStepScreen = true;
        }

        @Override
        public void onError(int errorCode) {
            this.activity.sendDelayedEmptyMessage(10203);
            // A failed load locks scrolling and keeps the next turn from moving screenIndex.
            this.activity.setScrollLocked(true);
            this.activity.shouldStepScreen = false;
            // Both branches post their toast to the UI thread with no delay; only error 4099 gets
            // the chapter-load hint.
            if (errorCode == 4099) {
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity.context, activity.context.getString(StringIds.chapterLoadError), 500);
                    }
                }, 0L);
            } else {
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity.context, activity.context.getString(StringIds.catalogLoadFailedHint), 500);
                    }
                }, 0L);
            }
        }

        @Override
        public void onResult(Result result) {
            this.activity.sendDelayedEmptyMessage(10203);
            this.activity.setScrollLocked(false);
            this.activity.shouldStepScreen = true;
            if (result.getState() == 4096) {
                try {
                    JSONObject root = new JSONObject(result.getJsonResult());
                    if (root != null) {
                        JSONObject jsonDataObjeck = root.getJSONObject("data");
                        if (jsonDataObjeck != null) {
                            // When isOrder is false the chapter is not applied. Without a login,
                            // the login screen opens with a notice; otherwise the price request
                            // for pendingChapterIndex runs, and syncObserver opens the purchase
                            // screen.
                            if (!jsonDataObjeck.getBoolean("isOrder")) {
                                if (!SystemInfo.isLogin()) {
                                    this.activity.context.startActivity(new Intent(this.activity.context, GuGuLoginActivity.class));
                                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(activity.context, activity.context.getString(StringIds.chapterNotice), 1000);
                                        }
                                    }, 0L);
                                    return;
                                }
                                PurchaseManager.getInstance().syncGetPurchaseInfo(this.activity.syncObserver, this.activity.bookId, this.activity.pendingChapterIndex);
                                return;
                            }
                            String chapterData = jsonDataObjeck.getString("chapter");
                            // An empty chapter string leaves currChapterData as onStart left it,
                            // null.
                            if (chapterData != null && chapterData.length() != 0) {
                                this.activity.currChapterData = chapterData;
                            }
                            // Commits pendingChapterIndex as the current chapter, with screenIndex
                            // 0, before the posted refreshReaderState paginates currChapterData.
                            this.activity.switchToPendingChapter();
                            // A missing download object throws JSONException here, after the
                            // chapter has been switched. The catch then locks scrolling, and the
                            // UI refresh below is never posted.
                            BookItemInfo bookItemInfo = this.activity.parseBookItemInfo(jsonDataObjeck.getJSONObject("download"), true);
                            GuGuBookReadActivity.pageSwitchEnabled = true;
                            GuGuBookReadActivity.sIsChapterLoading = false;
                            GuGuBookReadActivity.sFullScreenLocked = false;
                            if (bookItemInfo != null) {
                                bookItemInfo.setChapterIndex(this.activity.openedChapterId);
                                bookItemInfo.setFeeChapterIndex(this.activity.feeChapterIndex);
                                bookItemInfo.setChapterListSize(this.activity.totalChapterCount);
                                this.activity.processBookAction(bookItemInfo);
                            }
                            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showCatalog(false);
                                    activity.toggleMenu(false);
                                    activity.refreshReaderState();
                                    // Speak status 1 is what menu action 10 sets when read-aloud
                                    // starts, so reading goes on from the head of the new
                                    // chapter's first screen.
                                    if (ReadSpeaker.getInstance().getSpeakStatus() == 1) {
                                        activity.speakSentence(null);
                                    }
                                }
                            }, 0L);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.activity.setScrollLocked(true);
                }
            }
        }
    };
    /**
     * Listens to the auto-cache download that startAutoCacheChapter starts. The catalog panel's
     * syncing flag is on while it runs, which also stops startAutoCacheChapter from starting
     * another download. On success the catalog's download marks are refreshed.
     */
    IChapterDownloadListener chapterDownloadListener = new IChapterDownloadListener() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override // com.iflytek.business.content.download.IChapterDownloadListener
        public void onStart() {
            this.activity.setCatalogSyncing(true);
            Logging.d(GuGuBookReadActivity.TAG, "startAutoCacheChapter onStart");
        }

        @Override // com.iflytek.business.content.download.IChapterDownloadListener
        public void onError(int error) {
            Logging.d(GuGuBookReadActivity.TAG, "startAutoCacheChapter   onError error : " + error);
            this.activity.setCatalogSyncing(false);
        }

        @Override // com.iflytek.business.content.download.IChapterDownloadListener
        public void onSuccess(String localPath) {
            this.activity.setCatalogSyncing(false);
            Logging.d(GuGuBookReadActivity.TAG, "startAutoCacheChapter   mChapterDownloadListener onSuccess ");
            this.activity.updateChapterDownloadStatus();
        }

        @Override // com.iflytek.business.content.download.IChapterDownloadListener
        public void onProgress(int fileLength, int readLength, int percent, int speed) {
        }
    };
    /**
     * Receives read-aloud callbacks. Progress can move the page on when ReadUtil.isPoll says so
     * for the current sentence, percent and speed. Completion chains to the next sentence, so a
     * chapter is read through by repeated speakNextSentence calls.
     */
    private ITTSListener ttsListener = new ITTSListener() {
        final GuGuBookReadActivity activity = GuGuBookReadActivity.this;

        @Override // com.iflytek.business.content.tts.ITTSListener
        public void onSpeakBegin() {
            Logging.d(GuGuBookReadActivity.TAG, "开始播放");
        }

        @Override // com.iflytek.business.content.tts.ITTSListener
        public void onSpeakPaused() {
            Logging.d(GuGuBookReadActivity.TAG, "暂停播放");
        }

        @Override // com.iflytek.business.content.tts.ITTSListener
        public void onSpeakResumed() {
            Logging.d(GuGuBookReadActivity.TAG, "继续播放");
        }

        @Override // com.iflytek.business.content.tts.ITTSListener
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            Logging.d(GuGuBookReadActivity.TAG, "onSpeakProgress info : " + percent);
            // The speed stays 0 when there is no helper or the stored speed is not an integer.
            int speed = 0;
            if (this.activity.ttsHelper != null) {
                try {
                    speed = Integer.parseInt(this.activity.ttsHelper.getSp().getSpeed());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (ReadUtil.isPoll(ReadSpeaker.getInstance().getSentence(), percent, speed)) {
                // false means scroll only: the sentence already playing carries on, and
                // onCompleted picks the next one.
                this.activity.advanceToNextScreen(false);
            }
        }

        @Override // com.iflytek.business.content.tts.ITTSListener
        public void onCompleted() {
            Logging.d(GuGuBookReadActivity.TAG, "播放完成");
            // Chains to the sentence after the one just finished, which keeps reading going
            // without user action.
            this.activity.speakNextSentence();
        }

        @Override // com.iflytek.business.content.tts.ITTSListener
        public void onError(int error) {
            Logging.e(GuGuBookReadActivity.TAG, "合成失败:" + error);
            ToastUtil.showToast(this.activity.context, this.activity.context.getString(StringIds.ttsError), 500);
        }

        @Override // com.iflytek.business.content.tts.ITTSListener
        public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
            Logging.d(GuGuBookReadActivity.TAG, "onBufferProgress info : " + info);
        }
    };

    /**
     * Chooses the theme for automatic day and night mode and applies it without saving. Modes here
     * are themeMode minus 1, with 4 the night mode. From 19:00 to 06:59 night is chosen; at other
     * hours the current mode is kept, unless it is night, in which case mode 2 is used. The result
     * is returned as a themeMode, so 1 is added back. At 21:00 the result is 5; at 10:00 it is 3
     * when themeMode was 5 and stays 2 when it was 2.
     */
    private int autoSelectDayNight() {
        int dayNightMode = 2;
        int nCurMode = SystemInfo.readPageParam.themeMode - 1;
        Calendar calendar = new GregorianCalendar();
        // The system's 12 or 24 hour setting picks the branch. A missing value counts as 12-hour.
        String format = Settings.System.getString(getContentResolver(), "time_12_24");
        if (format != null && format.equals("24")) {
            int nCurHour = calendar.get(Calendar.HOUR_OF_DAY);
            DebugLog.log("24小时制", null);
            DebugLog.log("当前时间: " + nCurHour, null);
            if (nCurHour >= 19 || nCurHour < 7) {
                dayNightMode = 4;
            } else if (nCurMode != 4) {
                dayNightMode = nCurMode;
            }
        } else {
            Calendar c = Calendar.getInstance();
            // HOUR runs from 0 to 11, so noon is hour 0 PM. Afternoon hours 0 to 6 are therefore
            // day and 7 to 11 night, matching the 24-hour branch.
            int nCurHour = calendar.get(Calendar.HOUR);
            DebugLog.log("12小时制", null);
            DebugLog.log("当前时间: " + nCurHour, null);
            if (c.get(Calendar.AM_PM) == 0) {
                DebugLog.log("上午", null);
                if (nCurHour < 7) {
                    dayNightMode = 4;
                } else if (nCurMode != 4) {
                    dayNightMode = nCurMode;
                }
            } else {
                DebugLog.log("下午", null);
                if (nCurHour >= 7) {
                    dayNightMode = 4;
                } else if (nCurMode != 4) {
                    dayNightMode = nCurMode;
                }
            }
        }
        // bSave is false, so the automatic choice is not persisted as the user's theme.
        setBackgroundTheme(dayNightMode + 1, false);
        return dayNightMode + 1;
    }

    private void resetSkipScrollFlag() {
        isLastPrevAction = false;
    }

    /**
     * Gives the window its brightness back after dimScreen dimmed it.
     */
    private void restoreBrightness() {
        if (isBrightnessAdjusted) {
            isBrightnessAdjusted = false;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Closes the running speak-play duration event and opens a new one, then reports the current
     * book and voice, so each voice change starts a new timed segment.
     */
    private void reportSpeakPlayEvent() {
        FlowerCollector.onEventDuration(context, "EVENT_SPEAK_PLAY",
                EventLog.getInstance().getEventDuration("EVENT_SPEAK_PLAY"));
        FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
        FlowerCollector.onEventBegin(context, "EVENT_SPEAK_PLAY");
        EventLog.getInstance().onEventBegin("EVENT_SPEAK_PLAY");
        reportSpeakPlayInfo();
    }

    /**
     * The start time is sent as the toString of the current Date, and the voice name only when a
     * speech parameter object exists.
     */
    private void reportSpeakPlayInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("EVENT_SPEAK_PLAY_INFO_BOOK_NAME", bookName);
        param.put("EVENT_SPEAK_PLAY_INFO_BOOK_AUTHOR", authorName);
        param.put("EVENT_SPEAK_PLAY_INFO_BOOK_ID", bookId);
        param.put("EVENT_SPEAK_PLAY_INFO_DEVICE_ID", IflySetting.getInstance().getString(
                "com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
        if (ttsHelper != null && ttsHelper.getSp() != null) {
            param.put("EVENT_SPEAK_PLAY_INFO_VOICE_NAME", ttsHelper.getSp().getVoiceName());
        }
        param.put("EVENT_SPEAK_PLAY_INFO_SPEAK_START", Calendar.getInstance().getTime() + "");
        FlowerCollector.onEvent(context, "EVENT_SPEAK_PLAY", param);
    }

    /**
     * Scrolls one screen forward only when prepareScroll allows it. scrollType is set so that the
     * EScroll_End handling in onScrollEnd turns the page. Returns whether the scroll was started.
     */
    private boolean scrollToNextScreen() {
        boolean isReachable = false;
        if (prepareScroll(PagesScrollView.ScrollType.EScroll_Next)) {
            scrollType = PagesScrollView.ScrollType.EScroll_Next;
            refreshScreen();
            scrollToNextPage();
            isReachable = true;
        }
        return isReachable;
    }

    /**
     * Used when the next chapter is not ready. The scroll is requested anyway, and the Next then
     * EScroll_To pair sent to onScroll reaches its default branch, which loads the next chapter
     * unless another such event came within 500 ms.
     */
    private void jumpToNextChapter() {
        scrollType = PagesScrollView.ScrollType.EScroll_Next;
        scrollToNextPage();
        onScroll(0, PagesScrollView.ScrollType.EScroll_Next);
        onScroll(0, PagesScrollView.ScrollType.EScroll_To);
    }

    /**
     * Finds the sentence that follows the tail word of the one just spoken on the current screen.
     * If one exists, it becomes the highlighted sentence and is played unless it is empty. If none
     * is found, or the lookup throws, advanceToNextScreen(true) moves the reader on.
     */
    final void speakNextSentence() {
        SEEBPageView seebPageView = getCurrentPageView();
        if (seebPageView != null) {
            Sentence speakSentence = null;
            try {
                speakSentence = ReadUtil.getSentenceByPreTail(currChapterPages.getPages(), screenIndex,
                        ReadSpeaker.getInstance().getSentence().getTailWord());
            } catch (Exception e) {
            }

            if (speakSentence != null) {
                ReadSpeaker.getInstance().setReadTextLines(seebPageView.getReadTextLines());
                ReadSpeaker.getInstance().setSentence(speakSentence);
                seebPageView.invalidate();

                if (!TextUtils.isEmpty(speakSentence.getContent()) && ttsHelper != null) {
                    ttsHelper.play(speakSentence.getContent(), this.ttsListener);
                }
            } else {
                advanceToNextScreen(true);
            }
        }
    }

    private boolean isNetworkAvailable() {
        return IflyHelper.isConnectNetwork(this);
    }

    private boolean isCatalogCached() {
        return BookDownloadManager.getInstance(this).isCatalogCached(bookId);
    }

    /**
     * Returns the middle screen of pagesScrollView cast to SEEBPageView. It is null when the
     * scroll view is missing or the lookup or cast throws, so callers check for null.
     */
    final SEEBPageView getCurrentPageView() {
        try {
            if (pagesScrollView != null) {
                return (SEEBPageView) pagesScrollView.getCurrentView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the catalog when chapterList already has entries. Otherwise it requests chapters 1 to
     * totalChapterCount, and catalogObserver shows the catalog when they arrive.
     */
    final void openCatalog() {
        if (chapterList != null && chapterList.size() > 0) {
            showCatalog(true);
        } else {
            requestBookCatalog(1, totalChapterCount);
        }
    }

    /**
     * Chapter numbers are one-based: with 10 chapters, chapter 10 has no next chapter and chapter
     * 1 no previous one.
     */
    private boolean hasNextChapter() {
        return currentChapterNumber < totalChapterCount;
    }

    private boolean hasPrevChapter() {
        return currentChapterNumber > 1;
    }

    /**
     * Handles a finished backward scroll. Returns 1 when the view moved and 0 when the previous
     * chapter is needed but not ready. Inside a chapter, screenIndex drops by one and prevPageView
     * is refilled with the page before it, or with the previous chapter's last page once index 0
     * is reached. At index 0 with the previous chapter ready, the slots rotate backward and
     * screenIndex becomes that chapter's last page. From chapter 3 page 0, with chapter 2 of 8
     * pages ready, it lands on chapter 2 page 7 and prevPageView shows page 6.
     */
    private int turnToPrevPage() {
        resetCountdown();
        prevPageView = null;

        // False only on the last page of the last chapter. There the backward turn leaves the
        // end-of-book screen or steps off the last page instead of moving through the chapter.
        if (hasNextChapter() || screenIndex != currChapterPages.getPageCount() - 1) {
            if (screenIndex > 0) {
                if (shouldStepScreen) {
                    screenIndex--;
                } else {
                    shouldStepScreen = true;
                }
                // prevPageView is refilled only when no edge is hit and the scroll view reports
                // its previous view in state 0. Otherwise it stays null and the setPage calls
                // below are skipped.
                if (!checkScrollEdge(PagesScrollView.ScrollType.EScroll_Prev)
                        && pagesScrollView.getPrevState() == 0) {
                    prevPageView = (SEEBPageView) pagesScrollView.getPrevView();
                }

                if (screenIndex > 0) {
                    if (prevPageView != null) {
                        prevPageView.setPage(currChapterPages.getPage(screenIndex - 1),
                                screenIndex - 1);
                    }
                } else {
                    if (hasPrevChapter() && isPrevChapterReady(currentChapterNumber - 1)) {
                        if (prevPageView != null) {
                            prevPageView.setPage(prevChapterPages.getPage(prevChapterPages.getPageCount() - 1),
                                    prevChapterPages.getPageCount() - 1);
                        }
                    } else {
                        clearPrevPage();
                    }
                }
                refreshScreen();
                return 1;
            }
            // At the first page, the chapter boundary is crossed only if the prev slot holds
            // chapter currentChapterNumber - 1 with pages.
            if (!checkScrollEdge(PagesScrollView.ScrollType.EScroll_Prev)
                    && pagesScrollView.getPrevState() == 0) {
                prevPageView = (SEEBPageView) pagesScrollView.getPrevView();
            }
            if (hasPrevChapter() && isPrevChapterReady(currentChapterNumber - 1)) {
                screenIndex = prevChapterPages.getPageCount() - 1;
                currentChapterNumber--;
                if (prevChapter != null && chapterNameView != null
                        && prevChapter.getChapterName() != null) {
                    chapterNameView.setText(prevChapter.getChapterName());
                }

                if (screenIndex > 0) {
                    if (prevPageView != null) {
                        prevPageView.setPage(prevChapterPages.getPage(screenIndex - 1),
                                screenIndex - 1);
                    }
                } else {
                    clearPrevPage();
                }

                // Rotate the slots and their raw text backward. nextChapter now holds the chapter
                // just left, so turning forward again needs no reload.
                nextChapter = currChapter;
                currChapter = prevChapter;
                nextChapterPages = currChapterPages;
                currChapterPages = prevChapterPages;
                nextChapterData = currChapterData;
                currChapterData = prevChapterData;
                if (hasPrevChapter()) {
                    // currentChapterNumber has already been lowered, so this loads the chapter
                    // before the new current one from the offline cache into the prev slot.
                    loadOfflinePrevChapter();
                }
                // Unlike switchToPendingChapter, updateChapterIndexFromPending leaves screenIndex
                // on the last page just chosen.
                pendingChapterIndex = String.valueOf(currentChapterNumber);
                updateChapterIndexFromPending();

                // A one-page chapter left the previous view blank above. Now that the new prev
                // slot is loaded, its last page fills that view.
                if (currChapterPages != null && currChapterPages.getPageCount() == 1) {
                    if (hasPrevChapter() && isPrevChapterReady(currentChapterNumber - 1)) {
                        if (prevChapterPages.getPageCount() > 0 && prevPageView != null) {
                            prevPageView.setPage(
                                    prevChapterPages.getPage(prevChapterPages.getPageCount() - 1),
                                    prevChapterPages.getPageCount() - 1);
                        }
                    }
                }

                refreshScreen();
                return 1;
            }
            return 0;
        }

        // Coming back from the end-of-book screen only changes the counter and the final state,
        // and the hidden labels reappear.
        if (pendingScrollPages > 0) {
            pendingScrollPages--;
            exitFinalPageState();
            showOverlayElements();
        } else {
            // From the last page of the last chapter, the page steps back and the feedback page,
            // which is attached while the last page shows, is detached.
            screenIndex--;
            removeFeedbackPage();
        }
        return 1;
    }

    /**
     * Makes pendingChapterIndex the current chapter number and the opened id and starts
     * auto-caching, keeping screenIndex as it is.
     */
    private void updateChapterIndexFromPending() {
        if (pendingChapterIndex != null) {
            currentChapterNumber = Integer.valueOf(pendingChapterIndex);
            sOpenedChapterId = pendingChapterIndex;
            openedChapterId = pendingChapterIndex;
            startAutoCacheChapter();
            Logging.d(TAG, "updateCurIndexWithPenChapter: "
                    + "currChapterPageIndex = " + currentChapterNumber + ","
                    + "totalChapterListSize = " + totalChapterCount);
        }
    }

    /**
     * A null page with index -1 leaves the view blank.
     */
    private void clearPrevPage() {
        if (prevPageView != null) {
            prevPageView.setPage(null, -1);
        }
    }

    private void clearCurrPage() {
        if (currPageView != null) {
            currPageView.setPage(null, -1);
        }
    }

    /**
     * Hides the labels and marks the end-of-book screen as shown. The counter is capped at 1, so
     * repeated calls allow only one screen past the last page.
     */
    private void enterFinalPageState() {
        hideOverlayElements();
        isAtFinalPage = true;
        if (pendingScrollPages < 1) {
            pendingScrollPages++;
        }
    }

    private void exitFinalPageState() {
        isAtFinalPage = false;
        readToFinalPage = false;
    }

    /**
     * Handles a finished forward scroll. Returns 1 when the view moved and 0 when the next chapter
     * is needed but not ready. In the last chapter, reaching the last page attaches the feedback
     * page, and one more turn enters the end-of-book state. In a last chapter of 4 pages, a turn
     * from page 2 goes to page 3 with the feedback page attached, and the next turn from page 3
     * enters the final state. Otherwise screenIndex rises by one, or the slots rotate forward to
     * the next chapter's page 0.
     */
    private int turnToNextPage() {
        resetCountdown();
        nextPageView = null;

        if (hasNextChapter() || screenIndex != currChapterPages.getPageCount() - 1) {
            // False on the second to last page of the last chapter. That case falls to the branch
            // that steps to the last page and attaches the feedback page.
            if (hasNextChapter() || screenIndex != currChapterPages.getPageCount() - 2) {
                if (screenIndex < currChapterPages.getPageCount() - 1) {
                    if (shouldStepScreen) {
                        screenIndex++;
                    } else {
                        shouldStepScreen = true;
                    }
                    if (!checkScrollEdge(PagesScrollView.ScrollType.EScroll_Next)
                            && pagesScrollView.getNextState() == 0) {
                        nextPageView = (SEEBPageView) pagesScrollView.getNextView();
                    }

                    if (screenIndex < currChapterPages.getPageCount() - 1) {
                        if (nextPageView != null) {
                            nextPageView.setPage(currChapterPages.getPage(screenIndex + 1),
                                    screenIndex + 1);
                        }
                    } else {
                        if (hasNextChapter() && isNextChapterReady(currentChapterNumber + 1)) {
                            if (nextPageView != null) {
                                nextPageView.setPage(nextChapterPages.getPage(0), 0);
                            }
                        } else {
                            clearNextPage();
                        }
                    }
                    refreshScreen();
                    return 1;
                }
                if (!checkScrollEdge(PagesScrollView.ScrollType.EScroll_Next)
                        && pagesScrollView.getNextState() == 0) {
                    nextPageView = (SEEBPageView) pagesScrollView.getNextView();
                }
                if (hasNextChapter() && isNextChapterReady(currentChapterNumber + 1)) {
                    screenIndex = 0;
                    currentChapterNumber++;
                    if (nextChapter != null && chapterNameView != null
                            && nextChapter.getChapterName() != null) {
                        chapterNameView.setText(nextChapter.getChapterName());
                    }

                    // The next chapter is about to become current at page 0. The next view
                    // therefore shows its page 1, or stays blank for a one-page chapter until the
                    // new next slot is loaded below.
                    if (nextChapterPages.getPageCount() > 1) {
                        if (nextPageView != null) {
                            nextPageView.setPage(nextChapterPages.getPage(1), 1);
                        }
                    } else {
                        clearNextPage();
                    }

                    // Rotate the slots and their raw text forward; the old previous chapter is
                    // dropped. nextChapter is now the same object as currChapter until
                    // loadOfflineNextChapter replaces it. isNextChapterReady rejects it meanwhile
                    // because its index is not currentChapterNumber + 1.
                    prevChapter = currChapter;
                    currChapter = nextChapter;
                    prevChapterPages = currChapterPages;
                    currChapterPages = nextChapterPages;
                    prevChapterData = currChapterData;
                    currChapterData = nextChapterData;
                    // currentChapterNumber has already been raised, so this loads the chapter
                    // after the new current one into the next slot.
                    if (hasNextChapter()) {
                        loadOfflineNextChapter();
                    }
                    pendingChapterIndex = String.valueOf(currentChapterNumber);
                    // Sets screenIndex to 0 again and starts auto-caching from the new chapter.
                    switchToPendingChapter();

                    // A one-page current chapter left the next view blank above. The first page of
                    // the freshly loaded next slot fills it.
                    if (currChapterPages != null && currChapterPages.getPageCount() == 1) {
                        if (hasNextChapter()
                                && isNextChapterReady(currentChapterNumber + 1)) {
                            if (nextChapterPages.getPageCount() > 0 && nextPageView != null) {
                                nextPageView.setPage(nextChapterPages.getPage(0), 0);
                            }
                        }
                    }

                    refreshScreen();
                    return 1;
                }
                return 0;
            }

            screenIndex++;
            addFeedbackPageView();
            return 1;
        }

        // On the last page of the last chapter the turn enters the end-of-book state once. Further
        // calls change nothing and still return 1.
        if (pendingScrollPages < 1 && !isAtFinalPage) {
            enterFinalPageState();
        }
        return 1;
    }

    private void clearNextPage() {
        if (nextPageView != null) {
            nextPageView.setPage(null, -1);
        }
    }

    /**
     * Opens the previous chapter. If an offline copy exists, the prev slot is filled when needed
     * and the chapter is switched in now; the posted refresh then paginates it and starts on its
     * last page when the load came from a backward turn. Without a copy, a content request goes
     * out, and chapterContentObserver switches the chapter when it answers. Returns 1 when there
     * is a previous chapter, otherwise 0.
     */
    private int loadPrevChapter() {
        resetCountdown();
        if (hasPrevChapter()) {
            seekOffset = -1;
            if (isChapterDownloaded(currentChapterNumber - 1)) {
                if (!isPrevChapterReady(currentChapterNumber - 1)) {
                    loadOfflinePrevChapter();
                }

                String id = String.valueOf(currentChapterNumber - 1);
                if (isChapterDownloaded(currentChapterNumber - 1)
                        && !isCurrChapterReady(currentChapterNumber - 1)) {
                    pendingChapterIndex = id;
                    switchToPendingChapter();
                    scheduleChapterRefresh();
                }
            } else {
                pendingChapterIndex = String.valueOf(currentChapterNumber - 1);
                seekOffset = -1;

                BookManager.getInstance().syncChapterContent(this.chapterContentObserver,
                        bookId, pendingChapterIndex, false);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Reads chapter currentChapterNumber - 1 from the offline cache into the prev slot. An
     * exception while reading is printed, and preparePrevChapter is not reached.
     */
    private void loadOfflinePrevChapter() {
        try {
            String id = String.valueOf(currentChapterNumber - 1);
            prevChapterData = BookDownloadManager.getInstance(this).getOfflineChapter(bookId,
                    currentChapterNumber - 1).getData();
            preparePrevChapter(id, prevChapterData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted with no delay so the refresh runs after the caller returns. It reads the current
     * chapter from the offline copy when it runs, after switchToPendingChapter has set
     * currentChapterNumber.
     */
    final void scheduleChapterRefresh() {
        try {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                public void run() {
                    String chapterNumber = String.valueOf(currentChapterNumber);
                    // Expects an offline copy of the current chapter. Its data becomes currChapterData
                    // before the refresh reads it.
                    ChapterInfo offlineChapter = BookDownloadManager.getInstance(context).getOfflineChapter(bookId, currentChapterNumber);
                    currChapterData = offlineChapter.getData();
                    // isRefresh is false, so the chapter is paginated anew only when currChapter's
                    // index differs from chapterNumber, which is the case after a switch.
                    refreshCurrentChapter(currChapterData, chapterNumber, false);
                    if (ReadSpeaker.getInstance().getSpeakStatus() == 1) {
                        speakSentence(null);
                    }
                }
            }, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward counterpart of loadOfflinePrevChapter: it fills the next slot with chapter
     * currentChapterNumber + 1 and prints any exception.
     */
    private void loadOfflineNextChapter() {
        try {
            String id = String.valueOf(currentChapterNumber + 1);
            nextChapterData = BookDownloadManager.getInstance(this).getOfflineChapter(bookId,
                    currentChapterNumber + 1).getData();
            prepareNextChapter(id, nextChapterData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a theme given as a themeMode and returns 1, or returns 0 when that theme is already
     * set. bSave persists it with PageStyle.save, and the root background and the current page are
     * redrawn.
     */
    private int setBackgroundTheme(int nMode, boolean bSave) {
        int nChanged = 0;
        if (readPageParam.themeMode != nMode) {
            readPageParam.setThemeMode(this, nMode);
            if (bSave) {
                PageStyle.save(readPageParam, this);
            }

            if (rootView != null) {
                Drawable background = PageStyle.getBackgroundDrawable(this, readPageParam.themeMode);
                if (background != null) {
                    rootView.setBackgroundDrawable(background);
                }
            }

            if (getCurrentPageView() != null) {
                getCurrentPageView().invalidate();
            }

            nChanged = 1;
        }
        return nChanged;
    }

    /**
     * Parses raw chapter text into a title and paragraphs, empties pageBuilder, and feeds each
     * paragraph into it with its line breaks removed. The value each addText call returns is
     * passed into the next call, and the last paragraph is marked with true. The chapter's name is
     * replaced by the parsed title. Returns 0 in every case, and null content leaves pageBuilder
     * untouched.
     */
    private int paginateChapter(SEEBPluginChapter chapter, int startPageIndex,
                                TextPaginator pageBuilder, String content) {
        if (content != null) {
            ChapterParser parser = new ChapterParser();
            if (parser != null) {
                parser.parse(content);
                pageBuilder.reset();
                if (parser != null && parser.paragraphs != null) {

                    if (chapter != null) {
                        chapter.setChapterName(parser.getTitle());
                    }
                    int count = parser.paragraphs.size();
                    int shift = 0;
                    for (int i = 0; i < count; i++) {
                        shift = pageBuilder.addText(
                                parser.paragraphs.get(i).text.replace("\n", "")
                                        .replace("\r", ""), shift,
                                i == count - 1);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Builds a BookItemInfo from the download object of a chapter response. A missing field, or a
     * contentSize or contentType that does not parse, gives null. With isLocalFile true the item
     * gets type 2, the content URL as its file name and bookmark offset 0; otherwise it gets type
     * 1.
     */
    private BookItemInfo parseBookItemInfo(JSONObject jsonObject, boolean isLocalFile) {
        BookItemInfo readPageInfo = null;
        if (jsonObject != null) {
            readPageInfo = new BookItemInfo();
            if (readPageInfo != null) {
                try {
                    String strTmp = jsonObject.getString("contentDescription");
                    readPageInfo.setContentDescription(strTmp);
                    strTmp = jsonObject.getString("contentID");
                    readPageInfo.setContentID(strTmp);
                    strTmp = jsonObject.getString("contentName");
                    readPageInfo.setContentName(strTmp);
                    strTmp = jsonObject.getString("contentSize");
                    long longTmp = Long.parseLong(strTmp);
                    readPageInfo.setContentTotalLen(longTmp);
                    strTmp = jsonObject.getString("contentType");
                    int intTmp = Integer.parseInt(strTmp);
                    readPageInfo.setContentType(intTmp);
                    String contentUrl = jsonObject.getString("contentUrl");
                    readPageInfo.setContentURL(contentUrl);
                    strTmp = jsonObject.getString("coverUrl");
                    readPageInfo.setCoverURL(strTmp);
                    strTmp = jsonObject.getString("downloadTime");
                    readPageInfo.setDownloadTime(strTmp);
                    strTmp = jsonObject.getString("writerDescription");
                    readPageInfo.setWriterDescription(strTmp);
                    strTmp = jsonObject.getString("writerName");
                    readPageInfo.setWriterName(strTmp);
                    if (isLocalFile) {
                        readPageInfo.setItemType(2);
                        readPageInfo.setFileName(contentUrl);
                        readPageInfo.setBookmarkOffset(0);
                    } else {
                        readPageInfo.setItemType(1);
                    }
                } catch (Exception e) {
                    readPageInfo = null;
                    return readPageInfo;
                }
                try {
                    jsonObject.getString("isOver");
                } catch (Exception e) {
                }
            }
        }
        return readPageInfo;
    }

    /**
     * Posts a message for handleListener through Dispatch 50 ms later. sendDelayedMessageWithArgs
     * posts with no delay and also carries arg1 and arg2.
     */
    private void sendDelayedMessage(int nType, Object obj) {
        Message msg = new Message();
        msg.what = nType;
        msg.obj = obj;
        Dispatch.getInstance().sendMessageDelayedUiThread(msg, 50L, TAG, handleListener);
    }

    private void sendDelayedMessageWithArgs(int nType, Object obj, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = nType;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0L, TAG, handleListener);
    }

    /**
     * Starts reading at the given sentence, or, when it is null, at the sentence holding the head
     * of the current screen. ReadSpeaker receives the page's text lines and the sentence for
     * highlighting, the page is redrawn, and the text is played. A failed lookup leaves everything
     * as it was.
     */
    private void speakSentence(Sentence speakSentence) {
        SEEBPageView seebPageView = getCurrentPageView();
        if (seebPageView != null) {
            if (speakSentence == null) {
                try {
                    speakSentence = ReadUtil.getSentenceByHead(
                            currChapterPages.getPages(), screenIndex,
                            new WordXY(0, 0, screenIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (speakSentence != null && seebPageView != null) {
                ReadSpeaker.getInstance().setReadTextLines(seebPageView.getReadTextLines());
                ReadSpeaker.getInstance().setSentence(speakSentence);
                seebPageView.invalidate();
                if (ttsHelper != null) {
                    ttsHelper.play(speakSentence.getContent(), ttsListener);
                }
            }
        }
    }

    /**
     * If the book is already on the shelf, keeps that entry and copies in a non-empty content URL
     * and a non-null fee chapter; otherwise keeps the new item. saveBookmarkToShelf later writes
     * the reading state into whichever item ends up in bookItemInfo.
     */
    private void processBookAction(BookItemInfo bookItemInfo) {
        try {
            Logging.d(TAG, "ProcessAction  begin");
            if (bookItemInfo != null) {
                Logging.d(TAG, "itemInfo = " + bookItemInfo.toString());
                String bookURL = bookItemInfo.getContentURL();
                BookItemInfo existedItem = ObveLiaMainActivity.mainActivity.getExistItemInfo(
                        bookItemInfo.getContentID());
                if (existedItem != null) {
                    if (bookURL != null && bookURL.length() > 0) {
                        existedItem.setContentURL(bookURL);
                    }
                    String feeChapterIndex = bookItemInfo.getFeeChapterIndex();
                    if (feeChapterIndex != null) {
                        existedItem.setFeeChapterIndex(feeChapterIndex);
                    }
                    bookItemInfo = existedItem;
                }
                this.bookItemInfo = bookItemInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the urge request, with the device id appended when one is stored. The text is
     * URL-encoded as UTF-8, an encoding every Java platform must support, so the catch does not
     * run.
     */
    private void postFeedbackUrge(String command) {
        try {
            String deviceId = IflySetting.getInstance().getString(
                    "com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
            if (deviceId != null && deviceId.length() != 0) {
                command = command + " [deviceid = " + deviceId + "]";
            }

            command = URLEncoder.encode(command, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Feedbacker.getInstance(context).syncPostBookUrgeInfo(command,
                urgeObserver);
    }

    /**
     * Each call puts a new chapter object and a new paginator into the next slot. The paginator
     * that turnToNextPage moved into the current slot is therefore not shared with it.
     */
    private void prepareNextChapter(String chapterId, String content) {
        nextChapter = new SEEBPluginChapter();
        nextChapter.setChapterIndex(chapterId);
        nextChapterPages = createPageBuilder();
        if (nextChapter != null && nextChapterPages != null && content != null) {
            paginateChapter(nextChapter, 0, nextChapterPages, content);
        }
    }

    /**
     * Lays out the current chapter. When chapterId differs from currChapter's index, or isRefresh
     * is true, a new chapter object is made, content is paginated into the existing
     * currChapterPages, the start page is chosen, and neighbouring chapters with offline copies
     * are loaded. Otherwise only seekOffset can move screenIndex. Either way the three views are
     * refilled and redrawn. Null content gives a new chapter object over the old pages.
     */
    private void refreshCurrentChapter(String content, String chapterId,
                                       boolean isRefresh) {
        bindPageViews();
        if (currChapter == null || !currChapter.getChapterIndex().equals(chapterId)
                || isRefresh) {
            currChapter = new SEEBPluginChapter();
            currChapter.setChapterIndex(chapterId);
            if (currChapter != null) {
                if (currChapterPages != null && content != null) {
                    paginateChapter(currChapter, currentChapterNumber,
                            currChapterPages, content);
                }

                if (isLastPrevAction && currChapterPages != null) {
                    screenIndex = currChapterPages.getPageCount() - 1;
                }
                // chapter position
                if (hasSeekOffset() && seekOffset != -1) {
                    // Maps seekOffset to the first page whose running character total passes it.
                    // With pages of 300 characters and offset 650 the totals are 300, 600 and 900,
                    // so screenIndex becomes 2. An offset past the end lands on the last page.
                    if (currChapterPages != null) {
                        int nTotalPage = currChapterPages.getPageCount();
                        int nTotalChar = 0;
                        for (int i = 0; i < nTotalPage; i++) {
                            Vector<ReadTextLine> pageContent = currChapterPages.getPage(i);
                            if (pageContent != null) {
                                for (int j = 0; j < pageContent.size(); j++) {
                                    String strLine = pageContent.get(j).mString;
                                    if (strLine != null) {
                                        nTotalChar += strLine.length();
                                    }
                                }
                            }

                            if (nTotalChar > seekOffset) {
                                screenIndex = i;
                                break;
                            } else if (i == nTotalPage - 1) {
                                screenIndex = i;
                                break;
                            }
                        }
                    }
                }
                // A neighbour is loaded only when its offline copy exists and its slot holds a
                // different chapter, so a slot that a chapter crossing rotated in is not read
                // again.
                if (hasPrevChapter()) {
                    if (isChapterDownloaded(currentChapterNumber - 1)
                            && !isPrevChapterReady(currentChapterNumber - 1)) {
                        loadOfflinePrevChapter();
                    }
                }
                // load next chapter
                if (hasNextChapter()) {
                    if (isChapterDownloaded(currentChapterNumber + 1)
                            && !isNextChapterReady(currentChapterNumber + 1)) {
                        loadOfflineNextChapter();
                    }
                }

                if (currChapter != null && chapterNameView != null
                        && currChapter.getChapterName() != null) {
                    chapterNameView.setText(currChapter.getChapterName());
                }

                // Index 0 goes to refreshPagesAfterScroll, which puts the previous chapter's last
                // page behind it. Any other index goes to layoutPagesForChapter, which also
                // handles the last page of the book.
                if (currChapterPages != null) {
                    int nTotalPage = currChapterPages.getPageCount();
                    if (screenIndex > 0) {
                        layoutPagesForChapter(nTotalPage);
                    } else {
                        refreshPagesAfterScroll(nTotalPage);
                    }
                }
            }
            refreshScreen();
        } else {
            if (currChapter != null) {
                if (hasSeekOffset() && seekOffset != -1) {
                    if (currChapterPages != null) {
                        int nTotalPage = currChapterPages.getPageCount();
                        int nTotalChar = 0;
                        for (int i = 0; i < nTotalPage; i++) {
                            Vector<ReadTextLine> pageContent = currChapterPages.getPage(i);
                            if (pageContent != null) {
                                for (int j = 0; j < pageContent.size(); j++) {
                                    String strLine = pageContent.get(j).mString;
                                    if (strLine != null) {
                                        nTotalChar += strLine.length();
                                    }
                                }
                            }

                            if (nTotalChar > seekOffset) {
                                screenIndex = i;
                                break;
                            } else if (i == nTotalPage - 1) {
                                screenIndex = i;
                                break;
                            }
                        }
                    }
                }
                // load page
                if (currChapterPages != null) {
                    int nTotalPage = currChapterPages.getPageCount();
                    if (screenIndex > 0) {
                        layoutPagesForChapter(nTotalPage);
                    } else {
                        refreshPagesAfterScroll(nTotalPage);
                    }
                }
            }
            refreshScreen();
        }
    }

    /**
     * Resets the static hand-over fields. A pending type of 2 and its tag survive unless
     * isForceClear is true, as it is in onDestroy; the call in onCreate passes false.
     */
    public static void clearSessionState(boolean isForceClear) {
        sPendingPosition = 0;
        if (isForceClear || sPendingType != 2) {
            sPendingType = 0;
            sPendingTag = null;
        }
        sOpenedChapterId = null;
        sPendingFlag = null;
    }

    /**
     * When enabled, the button shows the urge text and can be clicked. When disabled, it is marked
     * selected and cannot be clicked, and it switches to the sent text only when isChangeText is
     * true.
     */
    private void setUrgeButtonState(boolean isEnabled, boolean isChangeText) {
        if (isEnabled) {
            urgeButton.setText(context.getString(StringIds.urgeUpdate));
            urgeButton.setSelected(false);
            urgeButton.setEnabled(true);
        } else {
            if (isChangeText) {
                urgeButton.setText(context.getString(StringIds.urgeSent));
            }
            urgeButton.setSelected(true);
            urgeButton.setEnabled(false);
        }
    }

    /**
     * Measures the toolbar with unspecified specs to get its natural height, then tests whether y
     * lies strictly between its top and bottom in window coordinates. A y on either edge counts as
     * outside.
     */
    private boolean isYWithinToolbar(float yCoord) {
        if (menuController != null && menuController.toolbar != null) {
            int[] location = new int[2];
            menuController.toolbar.getLocationInWindow(location);

            int nWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int nHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            menuController.toolbar.measure(nWidthMeasureSpec, nHeightMeasureSpec);

            int toolbarHeight = menuController.toolbar.getMeasuredHeight();

            if (yCoord > location[1] && yCoord < location[1] + toolbarHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same strict test as isYWithinToolbar in both directions, using the bottom bar's
     * measured width and height from its window position.
     */
    private boolean isPointInBottomBar(float x, float y) {
        if (menuController != null && menuController.bottomBar != null) {
            int[] location = new int[2];
            menuController.bottomBar.getLocationInWindow(location);

            int nWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int nHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            menuController.bottomBar.measure(nWidthMeasureSpec, nHeightMeasureSpec);

            int nHeight = menuController.bottomBar.getMeasuredHeight();
            int nWidth = menuController.bottomBar.getMeasuredWidth();

            if (x > location[0] && x < nWidth + location[0]
                    && y > location[1] && y < location[1] + nHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the chapters from start to end inclusive: from 8 to 10 it checks 8, 9 and 10. It
     * returns true at once when start is above end.
     */
    private boolean areAllChaptersCached(int start, int end) {
        int counter = start;
        while (counter <= end) {
            if (!isChapterDownloaded(counter)) {
                return false;
            }
            counter++;
        }
        return true;
    }

    /**
     * Forward counterpart of loadPrevChapter. An offline copy is switched in and paginated by the
     * posted refresh; otherwise a content request goes out. Returns 1 when there is a next
     * chapter.
     */
    private int loadNextChapter() {
        Logging.d(TAG, "loadNextChapter ");
        resetCountdown();
        if (hasNextChapter()) {
            seekOffset = -1;
            if (isChapterDownloaded(currentChapterNumber + 1)) {
                if (!isNextChapterReady(currentChapterNumber + 1)) {
                    loadOfflineNextChapter();
                }

                String id = String.valueOf(currentChapterNumber + 1);
                if (isChapterDownloaded(currentChapterNumber + 1)
                        && !isCurrChapterReady(currentChapterNumber + 1)) {
                    pendingChapterIndex = id;
                    switchToPendingChapter();
                    scheduleChapterRefresh();
                }
            } else {
                String id = pendingChapterIndex = String.valueOf(currentChapterNumber + 1);
                seekOffset = -1;
                Logging.d(TAG, "syncChapterContent in");
                BookManager.getInstance().syncChapterContent(this.chapterContentObserver,
                        bookId, id, false);
                Logging.d(TAG, "syncChapterContent out");
            }
            return 1;
        }
        return 0;
    }

    /**
     * Binds the three view fields to the scroll view's prev, middle and next views. The layout
     * methods call it, or expect it to have run, before their setPage calls.
     */
    private void bindPageViews() {
        prevPageView = (SEEBPageView) pagesScrollView.getPrevView();
        currPageView = (SEEBPageView) pagesScrollView.getMiddleView();
        nextPageView = (SEEBPageView) pagesScrollView.getNextView();
    }

    /**
     * Screen 1 is the middle of the three page views; the feedback page, when attached, is screen
     * 3.
     */
    private void scrollToMiddlePage() {
        if (pagesScrollView != null) {
            pagesScrollView.scrollToScreen(1, 0);
        }
    }

    private void scrollToPrevPage() {
        if (pagesScrollView != null) {
            pagesScrollView.scrollToPrevScreen();
        }
    }

    private void scrollToNextPage() {
        if (pagesScrollView != null) {
            pagesScrollView.scrollToNextScreen();
        }
    }

    private boolean hasSeekOffset() {
        if (seekOffset != -1) {
            return true;
        }
        return false;
    }

    /**
     * Redraws the visible, feedback and neighbour views. It then recomputes the bookmark on the
     * current screen and refreshes its icon and the percent label.
     */
    private void refreshScreen() {
        Logging.d(TAG, "updateScreen");
        if (getCurrentPageView() != null) {
            getCurrentPageView().invalidate();
        }

        if (feedbackPageView != null) {
            feedbackPageView.invalidate();
        }

        if (prevPageView != null) {
            prevPageView.invalidate();
        }

        if (nextPageView != null) {
            nextPageView.invalidate();
        }
        if (getCurrentPageView() != null) {
            updateBookmarkState(true);
        }
    }

    /**
     * Returns a fresh paginator built on the shared page style, so its page size and font follow
     * the current settings.
     */
    private TextPaginator createPageBuilder() {
        TextPaginator pageBuilder = new TextPaginator(readPageParam);
        if (pageBuilder != null) {
            pageBuilder.reset();
        }
        return pageBuilder;
    }

    /**
     * Repaginates after a font size change. Ready neighbour slots are rebuilt from their raw text.
     * For the current chapter, the characters before screenIndex are counted, the chapter is
     * paginated again, and screenIndex is set to the new page that holds that character. The views
     * are then laid out for the new index. Returns 0.
     */
    private int relayoutPages() {
        if (hasPrevChapter() && isPrevChapterReady(currentChapterNumber - 1)) {
            String id = String.valueOf(currentChapterNumber - 1);
            if (prevChapterData != null) {
                preparePrevChapter(id, prevChapterData);
            }
        }
        if (hasNextChapter() && isNextChapterReady(currentChapterNumber + 1)) {
            String id = String.valueOf(currentChapterNumber + 1);
            if (nextChapterData != null) {
                prepareNextChapter(id, nextChapterData);
            }
        }

        if (currChapterPages != null) {
            bindPageViews();
            int pagePosition = 0;

            for (int i = 0; i < screenIndex; i++) {
                Vector<ReadTextLine> pageContent = currChapterPages.getPage(i);
                if (pageContent != null) {
                    for (int j = 0; j < pageContent.size(); j++) {
                        String strLine = pageContent.get(j).mString;
                        if (strLine != null) {
                            pagePosition += strLine.length();
                        }
                    }
                }
            }
            refreshCurrentChapter(currChapterData, openedChapterId, true);

            // Picks the first new page whose running total passes the saved count, the page on
            // which the old one started. Old pages of 400 characters at screenIndex 3 save 1200.
            // New pages of 300 give totals 300, 600, 900, 1200, 1500, so screenIndex becomes 4.
            int charCount = 0;
            for (int i = 0; i < currChapterPages.getPageCount(); i++) {
                Vector<ReadTextLine> pageContent = currChapterPages.getPage(i);
                if (pageContent != null) {
                    for (int j = 0; j < pageContent.size(); j++) {
                        String strLine = pageContent.get(j).mString;
                        if (strLine != null) {
                            charCount += strLine.length();
                        }
                    }

                    if (charCount > pagePosition) {
                        screenIndex = i;
                        break;
                    }
                }
            }

            int nTotalPage = currChapterPages.getPageCount();
            if (screenIndex > 0) {
                layoutPagesForChapter(nTotalPage);
            } else {
                refreshPagesAfterScroll(nTotalPage);
            }
        }
        return 0;
    }

    /**
     * Sums the characters of the pages before screenIndex, line by line. On the last page it
     * returns the chapter total, so progress reads 100 percent there. With pages of 300, 300 and
     * 200 characters, index 1 gives 300 and index 2 gives 800.
     */
    private int getCurrentCharOffset() {
        int nTotalChar = 0;
        for (int i = 0; i < screenIndex; i++) {
            Vector<ReadTextLine> pageContent = currChapterPages.getPage(i);
            if (pageContent != null) {
                for (int j = 0; j < pageContent.size(); j++) {
                    String strLine = pageContent.get(j).mString;
                    if (strLine != null) {
                        nTotalChar += strLine.length();
                    }
                }
            }
        }
        if (screenIndex == currChapterPages.getPageCount() - 1) {
            nTotalChar = getTotalCharCount();
        }
        return nTotalChar;
    }

    /**
     * Sum of line lengths over every page of the current chapter; 0 when the chapter has no pages.
     */
    private int getTotalCharCount() {
        int nTotalChar = 0;
        for (int i = 0; i < currChapterPages.getPageCount(); i++) {
            Vector<ReadTextLine> pageContent = currChapterPages.getPage(i);
            if (pageContent != null) {
                for (int j = 0; j < pageContent.size(); j++) {
                    String strLine = pageContent.get(j).mString;
                    if (strLine != null) {
                        nTotalChar += strLine.length();
                    }
                }
            }
        }

        return nTotalChar;
    }

    /**
     * Writes the reading state into the shelf entry when the activity pauses: chapter index and
     * name, the character offset where the screen starts, and whether the end-of-book screen is
     * showing. Without a current chapter, page view or shelf entry, nothing is written.
     */
    private void saveBookmarkToShelf() {
        Logging.d(TAG, "addToBookShelfBookmark begin ");
        if (bookItemInfo == null) {
            bookItemInfo = getExistingBookItem(bookId);
        }
        if (bookItemInfo != null && getCurrentPageView() != null
                && currChapter != null) {
            int nCurrCharOffset = getCurrentCharOffset();
            if (isAtFinalPage) {
                bookItemInfo.setReadToFinalPage(true);
            } else {
                bookItemInfo.setReadToFinalPage(false);
            }
            bookItemInfo.setItemType(2);
            bookItemInfo.setChapterIndex(currChapter.chapterIndex);
            bookItemInfo.setChapterName(currChapter.chapterName);
            bookItemInfo.setBookmarkOffset(nCurrCharOffset);
            bookItemInfo.setFeeChapterIndex(feeChapterIndex);
            bookItemInfo.setLatestChapterIndex(latestChapterIndex);
            bookItemInfo.setChapterListSize(totalChapterCount);
            bookItemInfo.setIsSerial(isSerial);
            bookItemInfo.setIsFinish(isOver);

            Logging.d(TAG, "ObveLiaMainActivity.mainActivity.AddSystemBookmark in ");
            ObveLiaMainActivity.mainActivity.addSystemBookmark(bookItemInfo, true);
            Logging.d(TAG, "ObveLiaMainActivity.mainActivity.AddSystemBookmark out ");
        }
        Logging.d(TAG, "addToBookShelfBookmark end ");
    }

    /**
     * Reads aloud from the sentence under a touch while read-aloud runs. A failed lookup or an
     * empty sentence plays nothing.
     */
    private void speakSentenceAt(float x, float y) {
        SEEBPageView seebPageView = getCurrentPageView();
        if (seebPageView != null) {
            Sentence speakSentence = null;
            try {
                // The touch is in window coordinates and the words are placed on the page.
                int[] origin = new int[2];
                seebPageView.getLocationInWindow(origin);
                speakSentence = ReadUtil.getSentenceByXY(currChapterPages.getPages(),
                        screenIndex, x - origin[0], y - origin[1]);
            } catch (Exception e) {
            }

            if (speakSentence != null && seebPageView != null) {
                ReadSpeaker.getInstance().setReadTextLines(seebPageView.getReadTextLines());
                ReadSpeaker.getInstance().setSentence(speakSentence);
                seebPageView.invalidate();

                if (!TextUtils.isEmpty(speakSentence.getContent()) && ttsHelper != null) {
                    ttsHelper.play(speakSentence.getContent(), ttsListener);
                }
            }
        }
    }

    private void sendDelayedEmptyMessage(int nType) {
        Message msg = new Message();
        msg.what = nType;
        Dispatch.getInstance().sendMessageDelayedUiThread(msg, 50L, TAG, handleListener);
    }

    /**
     * Requests catalog entries startIndex to endIndex; catalogObserver handles the answer.
     */
    private void requestBookCatalog(int startIndex, int endIndex) {
        BookManager.getInstance().syncBookCatalog(this.catalogObserver, this.bookId, startIndex, endIndex);
    }

    /**
     * Works like postFeedbackUrge but sends the not-complete report, which notCompleteObserver
     * answers.
     */
    private void postBookNotCompleteInfo(String strInfo) {
        try {
            String deviceId = IflySetting.getInstance().getString(
                    "com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
            if (deviceId != null && deviceId.length() != 0) {
                strInfo = strInfo + " [deviceid = " + deviceId + "]";
            }
            strInfo = URLEncoder.encode(strInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Feedbacker.getInstance(context).syncPostBookNotCmplInfo(strInfo,
                notCompleteObserver);
    }

    /**
     * Puts a fresh chapter object and paginator into the prev slot, so the paginator that
     * turnToPrevPage moved to the next slot is not shared with it.
     */
    private void preparePrevChapter(String chapterId, String content) {
        prevChapter = new SEEBPluginChapter();
        prevChapter.setChapterIndex(chapterId);
        prevChapterPages = createPageBuilder();
        if (prevChapter != null && prevChapterPages != null && content != null) {
            paginateChapter(prevChapter, 0, prevChapterPages, content);
        }
    }

    /**
     * When enabled, the report link is underlined and clickable. When disabled, clicks stop; with
     * isChangeText the sent text also appears and the underline goes. The click handler passes
     * false, so the text changes only when the result message arrives.
     */
    private void setNotCompleteButtonState(boolean isEnabled, boolean isChangeText) {
        if (isEnabled) {
            notCompleteTextView.setText(context.getString(StringIds.reportNotComplete));
            notCompleteTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            notCompleteTextView.invalidate();
            notCompleteTextView.setClickable(true);
        } else {
            if (isChangeText) {
                notCompleteTextView.setText(context.getString(StringIds.reportSent));
                notCompleteTextView.getPaint().setFlags(0);
                notCompleteTextView.invalidate();
            }
            notCompleteTextView.setClickable(false);
        }
    }

    /**
     * Looks up the shelf entry for contentID. Returns null when contentID is null or the lookup
     * throws, and otherwise whatever the shelf returns.
     */
    private BookItemInfo getExistingBookItem(String contentID) {
        BookItemInfo existingItem = null;
        try {
            Logging.d(TAG, "ProcessAction  getExsitItemInfo");
            if (contentID != null) {
                existingItem = ObveLiaMainActivity.mainActivity.getExistItemInfo(contentID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return existingItem;
    }

    /**
     * Shows reading progress. Target 1 passes the raw offset and total to the menu; target 2
     * writes a percentage label. The offset is seekToReadOffset when that is set, otherwise the
     * start of the current screen, and it is kept in lastReadOffset. 450 of 1200 characters gives
     * 45000 / 1200 = 37 by integer division, shown as 37%. With no characters, the label is left
     * alone.
     */
    private void updateProgressDisplay(int target) {
        int totalChars = getTotalCharCount();
        int currentChars = 0;
        if (seekToReadOffset == -1) {
            currentChars = getCurrentCharOffset();
        } else {
            currentChars = seekToReadOffset;
        }
        Logging.d(TAG, "type = " + target + ", offset= " + currentChars + ", seekToReadOffset = "
                + seekToReadOffset);
        lastReadOffset = currentChars;
        if (target == 1) {
            menuController.setProgress(currentChars, totalChars);
        } else if (target == 2 && totalChars > 0) {
            int nProgress = currentChars * 100 / totalChars;
            if (nProgress > 100) {
                nProgress = 100;
            }
            progressText.setText(nProgress + "%");
        }
    }

    /**
     * true dims the screen after 3 idle minutes (screen-on mode 1) or 5 (mode 2), when uiHandler
     * gets what 257; false stops the countdown.
     */
    private synchronized void setScreenTimeout(boolean enable) {
        // Any pending dim message is removed first, so at most one countdown is ever pending.
        uiHandler.removeMessages(257);
        if (enable) {
            uiHandler.sendEmptyMessageDelayed(257,
                    SystemInfo.readPageParam.screenOnMode == 1 ? 180000L : 300000L);
        }
    }

    private void setCatalogSyncing(boolean syncing) {
        if (catalogPanel != null) {
            catalogPanel.setSyncing(syncing);
        }
    }

    /**
     * The slot checks compare the chapter number as a string: for chapter 5, isPrevChapterReady(4)
     * needs prevChapter's index to be 4 and its paginator to have pages.
     */
    private boolean isPrevChapterReady(int chapterNumber) {
        return prevChapter != null
                && String.valueOf(chapterNumber).equals(prevChapter.getChapterIndex())
                && prevChapterPages != null && prevChapterPages.getPageCount() > 0;
    }

    /**
     * currChapterData must also be set. Until it is, every chapter counts as not opened and is
     * loaded again.
     */
    private boolean isChapterOpened(String chapterId) {
        return chapterId.equals(this.openedChapterId) && currChapterData != null;
    }

    /**
     * Moves read-aloud to the next screen. If the end is not reached, it scrolls one screen, or
     * loads the next chapter through jumpToNextChapter when that chapter is not ready. With
     * isAutoScroll true, reading restarts from the new screen's head 500 ms after the scroll
     * starts. At the last page of the book, reading stops as menu action 13 stops it, page turning
     * comes back, and a last-chapter toast shows.
     */
    private void advanceToNextScreen(boolean isAutoScroll) {
        if (!isReachScrollEdge(PagesScrollView.ScrollType.EScroll_Next)) {
            if (scrollToNextScreen()) {
                Logging.e(TAG, "updateToNextScreenPage");
                if (isAutoScroll) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            speakSentence(null);
                        }
                    }, 500L);
                }
            } else {
                jumpToNextChapter();
                Logging.e(TAG, "updateToNextChapterPage");
            }
        } else {
            ReadSpeaker.getInstance().setSpeakStatus(0);
            readPageParam.pageTurnEnabled = 1;
            handleMenuAction(13, 0, 0);
            if (getCurrentPageView() != null) {
                getCurrentPageView().invalidate();
            }
            ToastUtil.showToast(context,
                    context.getString(StringIds.lastChapterReached), 500);
        }
    }

    private boolean isCurrChapterReady(int chapterNumber) {
        return currChapter != null
                && String.valueOf(chapterNumber).equals(currChapter.getChapterIndex())
                && currChapterPages != null && currChapterPages.getPageCount() > 0;
    }

    /**
     * true creates the timer and task on first use and schedules an update every 30 s after a
     * first 30 s wait; false cancels the timer.
     */
    private void setClockTimer(boolean enable) {
        if (enable) {
            if (clockTimer == null) {
                clockTimer = new Timer();
                if (clockTask == null) {
                    clockTask = new TimerTask() {
                        @Override
                        public void run() {
                            updateTimeDisplay(false);
                        }
                    };
                }
            }

            if (clockTimer != null && clockTask != null) {
                clockTimer.schedule(clockTask, 30000L, 30000L);
            }
        } else {
            if (clockTimer != null) {
                clockTimer.cancel();
            }
        }
    }

    /**
     * Chapter numbers here are one-based, matching currentChapterNumber.
     */
    private boolean isChapterDownloaded(int chapterNumber) {
        BookDownloadManager dm = BookDownloadManager.getInstance(context);
        return dm.isChapterCached(bookId, chapterNumber);
    }

    /**
     * With now true, writes the time as two-digit hours and minutes from Time's 24-hour field, so
     * 9:05 becomes 09:05. With false, only posts an arg2 2 message, so the write happens on
     * uiHandler's thread rather than on the timer thread.
     */
    private void updateTimeDisplay(boolean now) {
        if (now) {
            if (timeView != null) {
                Time time = new Time();
                time.setToNow();
                Formatter fmt = new Formatter();
                String curTime = fmt.format("%02d:%02d", time.hour, time.minute).toString();
                fmt.close();
                timeView.setText(curTime);
            }
        } else {
            Message msg = uiHandler.obtainMessage();
            msg.arg2 = 0x2;
            uiHandler.sendMessage(msg);
        }
    }

    private boolean isNextChapterReady(int chapterNumber) {
        return nextChapter != null
                && String.valueOf(chapterNumber).equals(nextChapter.getChapterIndex())
                && nextChapterPages != null && nextChapterPages.getPageCount() > 0;
    }

    /**
     * Lays out the views for screenIndex 0. The middle view shows that page. The previous view
     * shows the previous chapter's last page when that slot is ready and is blank otherwise. The
     * next view shows page 1, or the next chapter's first page for a one-page chapter. The
     * feedback page is then removed.
     */
    private void refreshPagesAfterScroll(int totalPages) {
        if (hasPrevChapter()) {
            clearPrevPage();
            clearNextPage();
            currPageView.setPage(currChapterPages.getPage(screenIndex), screenIndex);

            if (isPrevChapterReady(currentChapterNumber - 1)) {
                prevPageView.setPage(prevChapterPages.getPage(prevChapterPages.getPageCount() - 1),
                        prevChapterPages.getPageCount() - 1);
            }

            if (totalPages > 1) {
                nextPageView.setPage(currChapterPages.getPage(screenIndex + 1), screenIndex + 1);
            } else {
                if (isNextChapterReady(currentChapterNumber + 1)) {
                    nextPageView.setPage(nextChapterPages.getPage(0), 0);
                }
            }
            scrollToMiddlePage();
        } else {
            clearPrevPage();
            clearNextPage();
            currPageView.setPage(currChapterPages.getPage(screenIndex), screenIndex);
            if (totalPages > 1) {
                nextPageView.setPage(currChapterPages.getPage(screenIndex + 1), screenIndex + 1);
            } else {
                if (isNextChapterReady(currentChapterNumber + 1)) {
                    nextPageView.setPage(nextChapterPages.getPage(0), 0);
                }
            }
            scrollToMiddlePage();
        }

        removeFeedbackPage();
        // A one-page final chapter has its last page at index 0, so it needs the end-of-book
        // layout too. The middle view is blanked because that layout puts the page in the third
        // view.
        if (!hasNextChapter() && totalPages == 1) {
            clearCurrPage();
            layoutPagesForChapter(totalPages);
        }
    }

    /**
     * Attaches or detaches the catalog view once, tracked by isCatalogShown. Showing dims the
     * window and lets the screen sleep. Hiding keeps the screen on again, and resetCountdown at
     * the start has already restored the brightness.
     */
    private void showCatalog(boolean show) {
        resetCountdown();
        if (show) {
            if (!isCatalogShown && catalogPanel != null
                    && catalogPanel.view != null) {
                isCatalogShown = true;
                dimScreen();

                ((ViewGroup) rootView).addView(catalogPanel.view);
                catalogPanel.setCurrentChapter(openedChapterId);
                if (chapterList != null && chapterList.size() > 0) {
                    catalogPanel.refreshChapterList();
                }

                catalogPanel.refreshCatalog();
                catalogPanel.refreshBookmarks();
            }
        } else {
            if (isCatalogShown) {
                isCatalogShown = false;
                ((ViewGroup) rootView).removeView(catalogPanel.view);
            }
        }

        if (!show) {
            keepScreenOn();
        } else {
            allowScreenOff();
        }
    }

    /**
     * Runs on each user action: the screen gets its brightness back, and the screen-on setting
     * (arg2 4096) is applied again, which starts its idle countdown anew.
     */
    private void resetCountdown() {
        restoreBrightness();
        setScreenTimeout(false);
        Message msg = uiHandler.obtainMessage();
        msg.arg2 = 4096;
        uiHandler.sendMessage(msg);
    }

    /**
     * Fills the three views around screenIndex. When a next chapter exists, the previous and next
     * pages come from this chapter or from the neighbour slots, and the middle screen is shown. In
     * the last chapter, pages before the last one use the same centred window and detach the
     * feedback page. On the last page the window shifts right, so the third view holds it and the
     * feedback page follows. A last chapter of 5 pages at index 4 puts pages 2, 3 and 4 in the
     * three views and scrolls to screen 2.
     */
    private void layoutPagesForChapter(int totalPages) {
        if (hasNextChapter()) {
            clearPrevPage();
            clearNextPage();
            currPageView.setPage(currChapterPages.getPage(screenIndex), screenIndex);
            if (screenIndex > 0) {
                prevPageView.setPage(currChapterPages.getPage(screenIndex - 1), screenIndex - 1);
            } else {
                if (isPrevChapterReady(currentChapterNumber - 1)) {
                    prevPageView.setPage(prevChapterPages.getPage(prevChapterPages.getPageCount() - 1),
                            prevChapterPages.getPageCount() - 1);
                }
            }

            if (screenIndex < totalPages - 1) {
                nextPageView.setPage(currChapterPages.getPage(screenIndex + 1), screenIndex + 1);
            } else {
                if (isNextChapterReady(currentChapterNumber + 1)) {
                    nextPageView.setPage(nextChapterPages.getPage(0), 0);
                }
            }
            scrollToMiddlePage();
        } else {
            clearPrevPage();
            clearNextPage();
            if (screenIndex < totalPages - 1) {
                currPageView.setPage(currChapterPages.getPage(screenIndex), screenIndex);
                if (screenIndex > 0) {
                    prevPageView.setPage(currChapterPages.getPage(screenIndex - 1), screenIndex - 1);
                }
                nextPageView.setPage(currChapterPages.getPage(screenIndex + 1), screenIndex + 1);
                scrollToMiddlePage();
                removeFeedbackPage();
            } else {
                nextPageView.setPage(currChapterPages.getPage(screenIndex), screenIndex);
                if (screenIndex > 0) {
                    currPageView.setPage(currChapterPages.getPage(screenIndex - 1), screenIndex - 1);
                }
                if (screenIndex > 1) {
                    prevPageView.setPage(currChapterPages.getPage(screenIndex - 2), screenIndex - 2);
                }

                // Screen 3, the end-of-book page, is shown when the reader had already reached the
                // final page, and the final state is entered at once; otherwise screen 2, the last
                // page. The isAtFinalPage
                // checks stop repeated layouts from adding the feedback view again.
                if (readToFinalPage) {
                    if (!isAtFinalPage) {
                        pagesScrollView.scrollToScreen(endOfBookScreen, 0);
                        addFeedbackPageView();
                        enterFinalPageState();
                    }
                } else {
                    if (!isAtFinalPage) {
                        pagesScrollView.scrollToScreen(lastPageScreen, 0);
                        addFeedbackPageView();
                    }
                }
            }
        }
    }

    /**
     * Attaches the speech panel to rootView after closing the menu, or detaches it.
     */
    private void showSpeechPanel(boolean enable) {
        if (enable) {
            toggleMenu(false);
            if (menuController != null && menuController.speechPanel != null) {
                ((ViewGroup) rootView).addView(menuController.speechPanel);
            }
        } else {
            if (menuController != null && menuController.speechPanel != null) {
                ((ViewGroup) rootView).removeView(menuController.speechPanel);
            }
        }
    }

    final void cancelScreenTimer() {
        setScreenTimeout(false);
    }

    /**
     * Shows or hides the menu. Before a chapter is loaded, only the countdown reset happens.
     * Showing leaves full screen, scrolls pagesScrollView by the status bar height, enables the
     * chapter buttons for the neighbours that exist and fills in the menu progress. Hiding
     * reverses the scroll and the full-screen change. The screen may sleep while the menu is open.
     */
    final void toggleMenu(boolean show) {
        resetCountdown();
        if (currChapter != null) {
            if (show) {
                if (!isMenuShown && menuController != null
                        && menuController.menuView != null) {
                    SystemInfo.ChangeFullScreenState(this, false);
                    isMenuShown = true;
                    pagesScrollView.scrollBy(0,
                            PluginConstants.statusBarHeight);
                    ((ViewGroup) rootView).addView(menuController.menuView);
                    menuController.setBookmarkAdded(currentBookmark != null);

                    if (currChapter != null) {
                        boolean isPrevEnabled = hasPrevChapter();
                        boolean isNextEnabled = hasNextChapter();
                        menuController.setChapterNavEnabled(isPrevEnabled, isNextEnabled);
                    }
                    menuController.updateMenu();
                    updateProgressDisplay(1);
                }
            } else {
                if (isMenuShown) {
                    isMenuShown = false;
                    SystemInfo.ChangeFullScreenState(this, true);
                    pagesScrollView.scrollBy(0,
                            -PluginConstants.statusBarHeight);
                    ((ViewGroup) rootView).removeView(menuController.menuView);
                }
            }

            if (!show) {
                keepScreenOn();
            } else {
                allowScreenOff();
            }
        }
    }

    /**
     * Dims the screen to its lowest brightness after the idle time of the screen-on setting.
     */
    final void dimScreen() {
        isBrightnessAdjusted = true;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 0.0F;
        getWindow().setAttributes(lp);
    }

    /**
     * Finds a bookmark of the current chapter whose offset lies on the current screen, from the
     * screen's start offset up to but not including its end. A screen starting at 300 and holding
     * 280 characters matches offsets 300 to 579. With refresh false, only currentBookmark is
     * computed; the icon and footer are left alone.
     */
    private void updateBookmarkState(boolean refresh) {
        Logging.d(TAG, "setBookmarkViewState ");
        // Reset first, so a screen without a matching bookmark leaves null here and the icon is
        // hidden.
        currentBookmark = null;
        if (bookmarkManager != null && bookmarkManager.bookmarks != null) {
            int bookmarkIndex = 0;

            while (bookmarkIndex < bookmarkManager.bookmarks.size()) {
                BookmarkItem bookmarkInfo = bookmarkManager.bookmarks.get(bookmarkIndex);

                if (bookmarkInfo.chapterIndex != null && currChapter != null
                        && bookmarkInfo.chapterIndex.equalsIgnoreCase(currChapter.chapterIndex)) {
                    int startDisplayOffset = getCurrentCharOffset();

                    // Bookmarks before the start of the screen are passed over; the first one in
                    // list order that lies inside the screen wins.
                    if (bookmarkInfo.offset < startDisplayOffset) {
                        bookmarkIndex++;
                        continue;
                    }

                    Vector<ReadTextLine> curPageLines = currChapterPages.getPage(screenIndex);
                    if (curPageLines != null) {
                        for (int i = 0; i < curPageLines.size(); i++) {
                            String str = curPageLines.get(i).mString;
                            if (str != null) {
                                startDisplayOffset += str.length();
                            }
                        }
                    }

                    if (bookmarkInfo.offset < startDisplayOffset) {
                        currentBookmark = bookmarkInfo.id;
                        break;
                    }
                }

                bookmarkIndex++;
            }

            if (refresh && bookmarkIcon != null) {
                if (currentBookmark != null) {
                    bookmarkIcon.setVisibility(View.VISIBLE);
                } else {
                    bookmarkIcon.setVisibility(View.GONE);
                }
            }
        }

        // The end-of-book screen keeps its labels hidden even when a bookmark has just shown the
        // icon.
        if (isAtFinalPage) {
            hideOverlayElements();
        }
        if (refresh) {
            if (progressText != null) {
                updateProgressDisplay(2);
            }
        }
    }

    /**
     * Sets up the feedback page. A serial book that is not finished shows the urge button; any
     * other book shows the not-complete link. A stored record of 1 shows either control as already
     * sent. Only an unsent control gets a click handler, which disables it and posts the book
     * name.
     */
    final void updateFeedbackView() {
        if (isSerial && !isOver) {
            feedbackLayout.setVisibility(View.GONE);
            urgeButton.setVisibility(View.VISIBLE);
            int isUrged = Feedbacker.getInstance(this.context).getFeedbackRecord(
                    bookId, "feedback_urge_new");
            if (isUrged == 1) {
                setUrgeButtonState(false, true);
            } else {
                urgeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setUrgeButtonState(false, true);
                        postFeedbackUrge(bookName);
                    }
                });
            }

            feedbackTextView.setText(getString(StringIds.serialFeedbackHint));
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            urgeButton.setVisibility(View.GONE);
            int isReported = Feedbacker.getInstance(this.context).getFeedbackRecord(bookId, "feedback_book_not_cmpl");
            if (isReported == 1) {
                setNotCompleteButtonState(false, true);
            } else {
                // The underline is cleared once the report has been sent.
                notCompleteTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                notCompleteTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setNotCompleteButtonState(false, false);
                        postBookNotCompleteInfo(bookName);
                    }
                });
            }
            feedbackTextView.setText(getString(StringIds.finishedFeedbackHint));
        }
    }

    /**
     * Detaching first keeps addView from throwing because the view already has this parent, and
     * places the feedback page last, after the three page views.
     */
    private void addFeedbackPageView() {
        Logging.d(TAG, "addFeedbackPageView");
        refreshScreen();
        if (pagesScrollView != null) {
            if (feedbackPageView != null) {
                pagesScrollView.removeView(feedbackPageView);
            }
            pagesScrollView.addView(feedbackPageView);
        }
    }

    /**
     * Hides the chapter title, battery, time, progress and bookmark icon for the end-of-book
     * screen. showOverlayElements brings back all of them but the icon, whose visibility
     * updateBookmarkState decides.
     */
    private void hideOverlayElements() {
        Logging.d(TAG, "clearOtherElement ");
        chapterNameView.setVisibility(View.GONE);
        batteryView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        bookmarkIcon.setVisibility(View.GONE);
    }

    private void removeFeedbackPage() {
        Logging.d(TAG, "removeFeedbackPageView");
        refreshScreen();
        if (pagesScrollView != null && feedbackPageView != null) {
            pagesScrollView.removeView(feedbackPageView);
        }
    }

    private void showOverlayElements() {
        chapterNameView.setVisibility(View.VISIBLE);
        batteryView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Seeds bookItemInfo from the cached book in onCreate. saveBookmarkToShelf writes the reading
     * state into it, and a later chapter response can replace it through processBookAction.
     */
    private void initBookItemInfo() {
        BookItemInfo tmpBookInfo = new BookItemInfo();
        tmpBookInfo.setContentID(bookId);
        tmpBookInfo.setContentName(bookName);
        tmpBookInfo.setWriterName(authorName);
        tmpBookInfo.setFeeChapterIndex(feeChapterIndex);
        tmpBookInfo.setChapterIndex(openedChapterId);
        tmpBookInfo.setCoverURL(coverUrl);
        bookItemInfo = tmpBookInfo;
    }

    /**
     * Downloads the catalog for totalChapterCount chapters into the offline cache and refreshes
     * the chapter download marks when done, whatever the error code.
     */
    final void loadCatalogList() {
        BookDownloadManager bookDownloadManager = BookDownloadManager.getInstance(this);
        bookDownloadManager.downloadCatalogList(this.bookId, this.totalChapterCount,
                new BookDownloadManager.OperateListener() {
                    public void operateDone(int errorCode) {
                        updateChapterDownloadStatus();
                    }
                });
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Mode -1 lets the screen sleep. Modes 1 and 2 keep it on and start the dim countdown, and
     * mode 3 keeps it on without dimming. Any other mode changes nothing.
     */
    final void applyScreenOnSetting() {
        switch (SystemInfo.readPageParam.screenOnMode) {
            case -1:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 1:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                setScreenTimeout(true);
                break;
            case 2:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                setScreenTimeout(true);
                break;
            case 3:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                break;
        }
    }

    /**
     * Copies each chapter's downloaded flag into chapterList. With a cached catalog, the flags
     * come from it by list position, and the panel is told the last downloaded chapter that is
     * followed by an undownloaded one, or the catalog size when all are downloaded. Flags D, D, N,
     * D, N for chapters 1 to 5 give 4, and all five downloaded give 5. Without a cached catalog,
     * each chapter's file is checked, position i being chapter i + 1.
     */
    final void updateChapterDownloadStatus() {
        if (chapterList == null || chapterList.size() == 0) {
            return;
        }
        if (isCatalogCached()) {
            List<ChapterInfo> cache = BookDownloadManager.getInstance(context).getCatalogList(bookId);
            if (chapterList == null || chapterList.size() == 0) {
                return;
            }

            boolean isStart = true;
            int endIndex = 0;
            for (int i = 0; i < cache.size() && i < chapterList.size(); i++) {
                ChapterInfo tmpChapterInfo = cache.get(i);
                if (tmpChapterInfo == null) {
                    continue;
                }
                try {
                    SEEBPluginChapter chapter = chapterList.get(i);
                    chapter.setDownload(tmpChapterInfo.isDownload());
                    if (!tmpChapterInfo.isDownload()) {
                        isStart = false;
                        if (i > 0) {
                            ChapterInfo lastChapterInfo = cache.get(i - 1);
                            if (lastChapterInfo.isDownload()) {
                                endIndex = lastChapterInfo.getIndex();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (isStart) {
                endIndex = cache.size();
            }

            if (cache == null || cache.size() == 0) {
                return;
            }

            catalogPanel.setCachedChapterIndex(endIndex);
        } else {
            for (int i = 0; i < chapterList.size(); i++) {
                try {
                    chapterList.get(i).setDownload(isChapterDownloaded(i + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Commits pendingChapterIndex. The current chapter number and both opened ids take its value,
     * screenIndex returns to 0, and auto-caching starts from the new chapter. Nothing happens when
     * no chapter is pending.
     */
    final void switchToPendingChapter() {
        if (pendingChapterIndex != null) {
            screenIndex = 0;
            currentChapterNumber = Integer.valueOf(pendingChapterIndex);
            sOpenedChapterId = pendingChapterIndex;
            openedChapterId = pendingChapterIndex;
            startAutoCacheChapter();

            Logging.d(TAG, "updateCurIndexWithPenChapter: "
                    + "currChapterPageIndex = " + currentChapterNumber + ","
                    + "totalChapterListSize = " + totalChapterCount);
        }
    }

    private void stopChapterDownload() {
        BookDownloadManager.getInstance(context).stopDownload();
    }

    /**
     * Downloads purchased chapters ahead of the reader, for books on the shelf only. It needs a
     * network and no sync already running. It covers the current chapter and the next five, capped
     * at the chapter count, and is skipped when all of them are cached. At chapter 8 of 10 the
     * range is 8 to 10.
     */
    private void startAutoCacheChapter() {
        Logging.d(TAG, "startAutoCacheChapter  in");
        BookItemInfo existItem = getExistingBookItem(bookId);
        if (existItem == null) {
            Logging.d(TAG, "startAutoCacheChapter , but book not in bookshelf， return");
            return;
        }

        if (!isNetworkAvailable() || catalogPanel.isSyncing()) {
            Logging.d(TAG, "startAutoCacheChapter , but Net not Connected  or is syncing chapter ");
            return;
        }

        Logging.d(TAG, "startAutoCacheChapter start auto cache chapter");
        int start = currentChapterNumber;
        int end = currentChapterNumber + 5;

        if (end > totalChapterCount) {
            end = totalChapterCount;
        }

        if (areAllChaptersCached(start, end)) {
            Logging.d(TAG, "startAutoCacheChapter ：isChaptersCached All");
            return;
        }

        Logging.d(TAG, "startAutoCacheChapter ：" + " start = " + start
                + ", end = " + end + ", mTotalSize = " + totalChapterCount);

        BookDownloadManager mBookDownloadManager = BookDownloadManager.getInstance(context);
        mBookDownloadManager.downloadPurchasedChapters(bookId, start, end, chapterDownloadListener);
    }

    /**
     * Runs after a chapter's content arrives. It records the login state, lays out currChapterData
     * for the opened chapter, applies automatic day and night mode when that is enabled, and
     * updates the percent label.
     */
    final void refreshReaderState() {
        isUserLoggedIn = SystemInfo.isLogin();
        refreshCurrentChapter(currChapterData, openedChapterId, false);
        if (currChapter != null && chapterNameView != null && currChapter.chapterName != null) {
            chapterNameView.setText(currChapter.chapterName);
        }

        if (readPageParam.autoDayNight == 1) {
            SystemInfo.readPageParam.themeMode = autoSelectDayNight();
        }

        updateProgressDisplay(2);
    }

    /**
     * Dispatches menu and panel actions by code. Returns 1 when an action reports a change and 0
     * otherwise, and each call first restarts the screen countdown. Codes: 1 font size, 2 catalog,
     * 3 background alpha, 4 chapter moves and seeks, 5 theme, 6 bookmark, 7 and 9 notice toasts, 8
     * hide menu, and 10 to 13 read-aloud start, pause, resume and stop.
     */
    public int handleMenuAction(int actionType, int param1, int param2) {
        resetCountdown();
        switch (actionType) {
            case 3:
                if (readPageParam.backgroundAlpha != param1) {
                    readPageParam.backgroundAlpha = param1;
                    PageStyle.save(readPageParam, this);
                    if (backgroundView != null) {
                        // The alpha goes into the top byte of an otherwise black colour: 128 gives
                        // 0x80000000, a half transparent black.
                        int color = readPageParam.backgroundAlpha << 24;
                        Logging.d(TAG, "setBackgroundColor to color =" + color);
                        backgroundView.setBackgroundColor(color);
                    }
                    return 1;
                }
                break;
            case 5:
                return setBackgroundTheme(param1, true);
            case 1:
                resetSeekOffset();
                if (param1 == 1) {
                    // Each step changes the size by 5, shrinking only above 15 and growing only
                    // below 55, so 20 shrinks to 15 and then no further. After
                    // ReadTextDefine.INIT_LAYOUTPARAM is set, relayoutPages repaginates around the
                    // current position.
                    if (readPageParam.fontSize > 15) {
                        readPageParam.setFontSize(readPageParam.fontSize - 5);
                        PageStyle.save(readPageParam, this);
                        ReadTextDefine.INIT_LAYOUTPARAM = true;
                        relayoutPages();
                        if (getCurrentPageView() != null) {
                            getCurrentPageView().invalidate();
                        }
                        return 1;
                    }
                    break;
                } else if (param1 == 2) {
                    if (readPageParam.fontSize < 55) {
                        readPageParam.setFontSize(readPageParam.fontSize + 5);
                        PageStyle.save(readPageParam, this);
                        ReadTextDefine.INIT_LAYOUTPARAM = true;
                        relayoutPages();
                        if (getCurrentPageView() != null) {
                            getCurrentPageView().invalidate();
                        }
                        return 1;
                    }
                }
                break;
            case 2:
                // Offline, the catalog can only come from the cache. Without a cache, a toast ends
                // the action. With one, chapterList is built from it while empty and handed to the
                // panel.
                if (!isNetworkAvailable()) {
                    if (!isCatalogCached()) {
                        ToastUtil.showToast(context, "网络错误，请稍后重试", 1000);
                        return 1;
                    } else {
                        List<ChapterInfo> cache = BookDownloadManager.getInstance(context).getCatalogList(bookId);
                        if (chapterList != null && chapterList.size() == 0) {
                            boolean isStart = true;
                            int endIndex = 0;
                            for (int i = 0; i < cache.size(); i++) {
                                ChapterInfo tmpChapterInfo = cache.get(i);
                                if (tmpChapterInfo == null) {
                                    continue;
                                }

                                try {
                                    String chapterName = tmpChapterInfo.getName();
                                    int chapterIndex = tmpChapterInfo.getIndex();
                                    SEEBPluginChapter chapter = new SEEBPluginChapter();
                                    chapter.setChapterIndex(String.valueOf(chapterIndex));
                                    chapter.setChapterName(chapterName);
                                    chapter.setDownload(tmpChapterInfo.isDownload());
                                    chapterList.add(chapter);

                                    // Applies the same last-downloaded-before-a-gap rule as
                                    // updateChapterDownloadStatus.
                                    if (!tmpChapterInfo.isDownload()) {
                                        isStart = false;
                                        if (i > 0) {
                                            ChapterInfo lastChapterInfo = cache.get(i - 1);
                                            if (lastChapterInfo.isDownload()) {
                                                endIndex = lastChapterInfo.getIndex();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (isStart) {
                                endIndex = cache.size();
                            }
                            if (cache != null && cache.size() != 0) {
                                catalogPanel.setCachedChapterIndex(endIndex);
                            }
                        }
                        if (chapterList != null && chapterList.size() > 0) {
                            catalogPanel.setChapterList(chapterList, openedChapterId);
                        }
                    }
                }
                if (catalogPanel != null) {
                    isCatalogRequested = true;
                    // When the count and fee index are known, the catalog opens now. Otherwise the
                    // book info is fetched first, and bookInfoObserver opens the catalog because
                    // isCatalogRequested is set.
                    if (totalChapterCount > 0 && feeChapterIndex != null) {
                        openCatalog();
                    } else {
                        BookManager.getInstance().syncBookBaseInfo(
                                bookInfoObserver, bookId, 0L);
                    }
                    return 1;
                }
                break;
            case 4:
                // 110 and 111 load the next or previous chapter from its start, with progress
                // showing offset 0. 112 seeks to character param2 in the current chapter without
                // reloading it.
                if (param1 == 110) {
                    resetSkipScrollFlag();
                    seekOffset = -1;
                    seekToReadOffset = 0;
                    loadNextChapter();
                    updateProgressDisplay(1);
                    break;
                }
                if (param1 == 111) {
                    resetSkipScrollFlag();
                    seekOffset = -1;
                    seekToReadOffset = 0;
                    loadPrevChapter();
                    updateProgressDisplay(1);
                    break;
                }
                if (param1 == 112) {
                    seekOffset = param2;
                    // Null content with the opened id takes the same-chapter path of
                    // refreshCurrentChapter, which only moves screenIndex to the seek offset.
                    refreshCurrentChapter(null, openedChapterId, false);
                    refreshScreen();
                    return 1;
                }
                break;
            case 6:
                // Toggles a bookmark at the start of the current screen. toggleBookmark's result,
                // a new id or null, drives the icon, the menu state and the catalog list. The case
                // returns 1 even when nothing was toggled.
                if (bookmarkManager != null && getCurrentPageView() != null
                        && getCurrentPageView().hasContent()) {
                    int offset = getCurrentCharOffset();
                    int totalChars = getTotalCharCount();

                    currentBookmark = bookmarkManager.toggleBookmark(currChapter.getChapterName(),
                            currChapter.getChapterIndex(), offset, currentBookmark, totalChars);
                    if (currentBookmark != null) {
                        if (bookmarkIcon != null) {
                            bookmarkIcon.setVisibility(View.VISIBLE);
                        }
                        menuController.setBookmarkAdded(true);
                        try {
                            ToastUtil.showToast(GuGuBookReadActivity.sInstance, "添加书签成功", 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (bookmarkIcon != null) {
                            bookmarkIcon.setVisibility(View.GONE);
                        }
                        menuController.setBookmarkAdded(false);
                        try {
                            ToastUtil.showToast(GuGuBookReadActivity.sInstance, "删除书签成功", 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (catalogPanel != null) {
                        catalogPanel.refreshBookmarks();
                    }
                }
                return 1;
            case 7:
                Toast.makeText(this.context, "评论即将到来！", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                Toast.makeText(this.context, "更多功能即将到来，敬请期待！", Toast.LENGTH_SHORT).show();
                break;
            case 8:
                toggleMenu(false);
                break;
            case 10:
                // Starting read-aloud sets speak status 1 and turns volume-key page turning off.
                ReadSpeaker.getInstance().setSpeakStatus(1);
                readPageParam.pageTurnEnabled = 0;

                toggleMenu(false);
                Sentence sentence = ReadSpeaker.getInstance().getSentence();
                if (ttsHelper != null && ttsHelper.getSp() != null) {
                    SpeechParameter sp = ttsHelper.getSp();

                    // param1 1 picks a voice by param2 and restarts the play event; param1 2 sets
                    // the speed from param2. In these two cases the current sentence is spoken
                    // again with the new setting. Any other param1 starts fresh from the screen
                    // head with the speech panel shown.
                    if (param1 == 1) {
                        if (param2 == 1) {
                            sp.setEngineType("cloud");
                            sp.setVoiceName("xiaohong20");
                            ttsHelper.setSp(sp);
                            reportSpeakPlayEvent();
                        } else if (param2 == 2) {
                            sp.setEngineType("local");
                            sp.setVoiceName("xiaofeng");
                            ttsHelper.setSp(sp);
                            reportSpeakPlayEvent();
                        } else if (param2 == 3) {
                            sp.setEngineType("local");
                            sp.setVoiceName("xiaoyan");
                            ttsHelper.setSp(sp);
                            reportSpeakPlayEvent();
                        }
                    } else if (param1 == 2) {
                        sp.setSpeed("" + param2);
                        ttsHelper.setSp(sp);
                    } else {
                        sentence = null;
                        showSpeechPanel(true);

                        if (!IflyHelper.isConnectNetwork(this.context)
                                && "xiaohong20".endsWith(sp.getVoiceName())) {
                            sp.setEngineType("local");
                            sp.setVoiceName("xiaoyan");
                            ttsHelper.setSp(sp);
                        }
                        FlowerCollector.onEventBegin(this.context, "EVENT_SPEAK_PLAY");
                        reportSpeakPlayInfo();
                    }
                    speakSentence(sentence);

                    isSpeechPaused = false;
                    keepScreenOn();
                }
                break;
            case 11:
                FlowerCollector.onEventEnd(this.context, "EVENT_SPEAK_PLAY");
                if (ttsHelper != null) {
                    ttsHelper.pause();
                }
                // Pausing shows the speech settings with the current voice and speed; the speed
                // shown is 50 when there is no helper.
                isSpeechPaused = true;
                if (menuController != null && menuController.speechPanel != null) {
                    // The speed falls back to 50 when the stored string does not parse as an integer.
                    menuController.setSpeechSettingVisibility(View.VISIBLE);
                    int speed = 50;
                    if (ttsHelper != null && ttsHelper.getSp() != null) {
                        try {
                            speed = Integer.parseInt(ttsHelper.getSp().getSpeed());
                        } catch (NumberFormatException e) {
                            speed = 50;
                        }
                        menuController.setVoiceName(ttsHelper.getSp().getVoiceName());
                    }
                    menuController.setSpeed(speed);
                }
                break;
            case 12:
                FlowerCollector.onEventBegin(this.context, "EVENT_SPEAK_PLAY");
                if (ttsHelper != null) {
                    ttsHelper.resume();
                }
                isSpeechPaused = false;
                break;
            case 13:
                // Stopping hides the speech settings and panel, clears the speak status and gives
                // page turning back. The back key and the end of the book both use this code.
                FlowerCollector.onEventEnd(this.context, "EVENT_SPEAK_PLAY");
                if (ttsHelper != null) {
                    ttsHelper.stop();
                }
                isSpeechPaused = false;

                if (menuController != null) {
                    menuController.setSpeechSettingVisibility(View.GONE);
                }

                showSpeechPanel(false);
                ReadSpeaker.getInstance().setSpeakStatus(0);
                readPageParam.pageTurnEnabled = 1;
                if (getCurrentPageView() != null) {
                    getCurrentPageView().invalidate();
                }
                break;
        }
        return 0;
    }

    public void resetSeekOffset() {
        seekToReadOffset = -1;
    }

    public void setSeekToReadOffset(int offset) {
        seekToReadOffset = offset;
    }

    /**
     * Receives scroll events. Prev and Next record the direction, and End refreshes the bookmark
     * state. Any other type is debounced by 500 ms and then loads the neighbour chapter in the
     * recorded direction. Before that, it blanks the neighbour view unless an edge is hit, the
     * scroll is locked or the view's state is not 0.
     */
    @Override
    public void onScroll(int screenId, PagesScrollView.ScrollType type) {
        switch (type) {
            case EScroll_Prev:
                resetSeekOffset();
                scrollType = PagesScrollView.ScrollType.EScroll_Prev;
                break;
            case EScroll_Next:
                resetSeekOffset();
                scrollType = PagesScrollView.ScrollType.EScroll_Next;
                break;
            case EScroll_End:
                if (getCurrentPageView() != null
                        && getCurrentPageView().hasContent()) {
                    Logging.d(TAG, "in loadBeforeScroll ");
                    updateBookmarkState(true);
                }
                break;
            default:
                // Events less than 500 ms after the last accepted one return here and leave
                // scrollType as it was, so two events 300 ms apart load only once.
                if (System.currentTimeMillis() - lastScrollTime < 500L) {
                    return;
                }
                lastScrollTime = System.currentTimeMillis();

                switch (scrollType) {
                    case EScroll_Prev:
                        if (scrollType != lastScrollType) {
                            scrollDirectionChanged = true;
                        } else {
                            scrollDirectionChanged = false;
                        }
                        if (scrollDirectionChanged) {
                            setScrollLocked(false);
                        }
                        if (!checkScrollEdge(PagesScrollView.ScrollType.EScroll_Prev)
                                && !isScrollLocked && pagesScrollView.getPrevState() == 0) {
                            prevPageView = (SEEBPageView) pagesScrollView.getPrevView();
                            clearPrevPage();
                        }
                        lastScrollType = PagesScrollView.ScrollType.EScroll_Prev;
                        loadPrevChapter();
                        break;
                    case EScroll_Next:
                        if (scrollType != lastScrollType) {
                            scrollDirectionChanged = true;
                        } else {
                            scrollDirectionChanged = false;
                        }
                        if (scrollDirectionChanged) {
                            setScrollLocked(false);
                        }
                        if (!checkScrollEdge(PagesScrollView.ScrollType.EScroll_Next)
                                && !isScrollLocked && pagesScrollView.getNextState() == 0) {
                            nextPageView = (SEEBPageView) pagesScrollView.getNextView();
                            clearNextPage();
                        }
                        lastScrollType = PagesScrollView.ScrollType.EScroll_Next;
                        loadNextChapter();
                        break;
                    default:
                        break;
                }
                // Reset so that a later event without a fresh direction loads nothing.
                scrollType = PagesScrollView.ScrollType.EScroll_None;
                break;
        }
    }

    /**
     * Catalog tap handler. An already opened chapter only closes the panels. Any other chapter is
     * requested from the network, even when an offline copy exists, and chapterContentObserver
     * opens it at its first page.
     */
    public void openChapter(SEEBPluginChapter chapter) {
        String chapterId = chapter.getChapterIndex();
        boolean isOpened = isChapterOpened(chapterId);

        if (isOpened) {
            showCatalog(false);
            toggleMenu(false);
        }

        if (!isOpened) {
            resetSkipScrollFlag();
            resetSeekOffset();
            seekOffset = -1;
            pendingChapterIndex = chapterId;

            BookManager.getInstance().syncChapterContent(this.chapterContentObserver,
                    bookId, chapterId, false);
        }
    }

    /**
     * Opens a chapter, optionally at a character offset, after closing the panels; a null chapter
     * only closes them, which the back key relies on. A different chapter is read from its offline
     * copy when one exists and the slot does not hold it, and requested otherwise. The same
     * chapter is laid out again at the new offset, unless that offset equals the one last shown.
     */
    public void loadChapter(SEEBPluginChapter chapter, int offset, boolean isOffset) {
        boolean sameOffset = false;
        resetSkipScrollFlag();
        resetSeekOffset();
        showCatalog(false);
        toggleMenu(false);

        if (catalogPanel != null) {
            isViewCatalog = false;
            catalogPanel.setViewCatalogMode(false);
            restoreBrightness();
        }

        if (chapter == null) {
            return;
        }

        String chapterId = chapter.getChapterIndex();
        boolean sameChapter = isChapterOpened(chapterId);

        if (isOffset) {
            if (offset == lastReadOffset) {
                sameOffset = true;
            }
            seekOffset = offset;
        } else {
            seekOffset = -1;
        }

        if (!sameChapter) {
            int id = Integer.valueOf(chapterId);

            if (isChapterDownloaded(id) && !isCurrChapterReady(id)) {
                pendingChapterIndex = chapterId;
                switchToPendingChapter();
                scheduleChapterRefresh();
            } else {
                pendingChapterIndex = chapterId;
                BookManager.getInstance().syncChapterContent(this.chapterContentObserver,
                        bookId, pendingChapterIndex, false);
            }
        } else {
            if (!sameOffset) {
                refreshCurrentChapter(currChapterData, openedChapterId, false);
            }
        }
    }

    @Override
    public void onBatteryChanged(CommonBroadcastReceiver receiver, Intent intent) {
        // The fill width is the level scaled to the inner bar, the view width less 8 pixels. A 48
        // px view at level 50 of 100 gets 50 * 40 / 100 = 20 px.
        int level = intent.getIntExtra("level", 0);
        int nScale = intent.getIntExtra("scale", 100);

        if (batteryView != null) {
            Integer battery = Integer.valueOf(level
                    * (batteryView.getLayoutParams().width - 4 - 4) / nScale);
            batteryView.setDrawObject(battery);
            batteryView.invalidate();
        }
    }

    /**
     * Draws the outline, then a 4 px terminal on the right inset by a quarter of the height at top
     * and bottom, then the charge bar starting 2 px in. For a 20 px high icon the terminal spans y
     * 5 to 15, and a charge of 20 fills x 2 to 22. The view's draw object is used when obj is
     * null, and nothing is drawn before the first battery update.
     */
    @Override
    public void drawBatteryIcon(DrawView view, Canvas canvas,
                                Paint paint, Object obj) {
        Object battery = null;

        if (obj != null) {
            battery = obj;
        } else {
            battery = batteryView.getDrawObject();
        }

        if (battery != null) {
            Integer batteryInt = ((Integer) battery);
            ViewGroup.LayoutParams params = batteryView.getLayoutParams();
            int nBatteryFullWidth = params.width;
            int nBatteryFullHeight = params.height;
            int nOffset = nBatteryFullHeight / 4;

            paint.setColor(readPageParam.getTextColor());
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(0, 0, nBatteryFullWidth - 4, nBatteryFullHeight,
                    paint);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(nBatteryFullWidth - 4, nOffset + 0, nBatteryFullWidth,
                    nBatteryFullHeight - nOffset, paint);
            paint.setColor(readPageParam.getTextColor());

            canvas.drawRect(2, 2, 2 + batteryInt.intValue(), nBatteryFullHeight - 2,
                    paint);
        }
    }

    /**
     * At the first or last chapter edge, a toast is posted through uiHandler's arg2 3 case.
     * Returns false in every case.
     */
    @Override
    public boolean onScrollEdgeReached(PagesScrollView.ScrollType mode) {
        switch (mode) {
            case EScroll_Prev: {
                Message msg = uiHandler.obtainMessage();
                msg.obj = "已是第一章";
                msg.arg2 = 0x3;
                uiHandler.sendMessage(msg);
            }
            break;
            case EScroll_Next: {
                Message msg = uiHandler.obtainMessage();
                msg.obj = "已是最后一章";
                msg.arg2 = 0x3;
                uiHandler.sendMessage(msg);
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Completes turns. Prev and Next record the direction. End runs turnToNextPage or
     * turnToPrevPage for that direction, refreshes the bookmark state, releases the scroll lock on
     * a change of direction and clears scrollType. Any other type only updates the debounce time
     * once 500 ms have passed.
     */
    @Override
    public void onScrollEnd(int screenId, PagesScrollView.ScrollType type) {
        switch (type) {
            case EScroll_Prev:
            case EScroll_Next:
                resetSeekOffset();
                scrollType = type;
                break;
            case EScroll_End:
                if (scrollType == PagesScrollView.ScrollType.EScroll_Next) {
                    Logging.d(TAG, "ScrollCallback EScroll_Next ");
                    turnToNextPage();
                    if (getCurrentPageView() != null) {
                        updateBookmarkState(true);
                    }
                    if (scrollType != lastScrollType) {
                        scrollDirectionChanged = true;
                    } else {
                        scrollDirectionChanged = false;
                    }
                    if (scrollDirectionChanged) {
                        setScrollLocked(false);
                    }
                    lastScrollType = PagesScrollView.ScrollType.EScroll_Next;
                    scrollType = PagesScrollView.ScrollType.EScroll_None;
                } else if (scrollType == PagesScrollView.ScrollType.EScroll_Prev) {
                    Logging.d(TAG, "ScrollCallback EScroll_Prev ");
                    turnToPrevPage();
                    if (getCurrentPageView() != null) {
                        updateBookmarkState(true);
                    }
                    if (scrollType != lastScrollType) {
                        scrollDirectionChanged = true;
                    } else {
                        scrollDirectionChanged = false;
                    }
                    if (scrollDirectionChanged) {
                        setScrollLocked(false);
                    }
                    lastScrollType = PagesScrollView.ScrollType.EScroll_Prev;
                    scrollType = PagesScrollView.ScrollType.EScroll_None;
                }
                break;
            default:
                if (System.currentTimeMillis() - lastScrollTime < 500L) {
                    return;
                }

                lastScrollTime = System.currentTimeMillis();
                break;
        }
    }

    public void setScrollLocked(boolean isLocked) {
        this.isScrollLocked = isLocked;
    }

    public boolean isScrollLocked() {
        return this.isScrollLocked;
    }

    /**
     * The backward edge is the first page of the first chapter, except while the end-of-book
     * screen shows in a one-page book. The forward edge is the last page of the last chapter once
     * the end-of-book screen is reached, so one turn past the last page is still allowed.
     */
    @Override
    public boolean checkScrollEdge(PagesScrollView.ScrollType mode) {
        boolean isReach = false;
        switch (mode) {
            case EScroll_Prev:
                if (!hasPrevChapter() && screenIndex <= 0 && !isAtFinalPage) {
                    isReach = true;
                }
                break;
            case EScroll_Next:
                int nScreenCount = currChapterPages.getPageCount() - 1;

                if (!hasNextChapter() && screenIndex >= nScreenCount && pendingScrollPages >= 1) {
                    isReach = true;
                }
                break;
            default:
                break;
        }
        Logging.d(TAG, "isReach = " + isReach + ",currScreenIndex = " + screenIndex
                + ",nScreenCount = " + currChapterPages.getPageCount());
        return isReach;
    }

    public void exitReader() {
        stopChapterDownload();
        finish();
    }

    /**
     * Says whether a turn in mode can show content now. A backward turn needs a previous page, a
     * ready previous chapter, or the end-of-book screen to leave. A forward turn needs a next page
     * or a ready next chapter, or, in the last chapter, an end-of-book screen not yet reached.
     * Every backward request sets isLastPrevAction, whatever the answer.
     */
    @Override
    public boolean prepareScroll(PagesScrollView.ScrollType mode) {
        boolean isAvailable = false;
        resetSkipScrollFlag();
        if (currChapter != null && currChapterPages != null) {
            switch (mode) {
                case EScroll_Prev:
                    if (hasPrevChapter()) {
                        if (screenIndex != 0) {
                            isAvailable = true;
                        } else {
                            if (isPrevChapterReady(currentChapterNumber - 1)) {
                                isAvailable = true;
                            }
                        }
                    } else {
                        if (screenIndex != 0) {
                            isAvailable = true;
                        } else {
                            if (isAtFinalPage) {
                                isAvailable = true;
                            }
                        }
                    }
                    isLastPrevAction = true;
                    break;
                case EScroll_Next:
                    int nScreenCount = currChapterPages.getPageCount() - 1;

                    if (hasNextChapter()) {
                        if (screenIndex != nScreenCount) {
                            isAvailable = true;
                        } else {
                            if (isNextChapterReady(currentChapterNumber + 1)) {
                                isAvailable = true;
                            }
                        }
                    } else {
                        if (screenIndex != nScreenCount) {
                            isAvailable = true;
                        } else {
                            if (pendingScrollPages < 1) {
                                isAvailable = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return isAvailable;
    }

    /**
     * Reports isScrollLocked to the scroll view.
     */
    @Override
    public boolean checkScrollLocked() {
        return isScrollLocked();
    }

    /**
     * Works like checkScrollEdge but ignores the end-of-book screen, so read-aloud stops on the
     * last page instead of turning onto the feedback page.
     */
    public boolean isReachScrollEdge(PagesScrollView.ScrollType mode) {
        boolean nIsReach = false;

        switch (mode) {
            case EScroll_Prev:
                if (!hasPrevChapter() && screenIndex <= 0) {
                    nIsReach = true;
                }
                break;
            case EScroll_Next:
                int nScreenCount = currChapterPages.getPageCount() - 1;

                if (!hasNextChapter() && screenIndex >= nScreenCount) {
                    nIsReach = true;
                }
                break;
            default:
                break;
        }

        Logging.d(TAG, "isReach = " + nIsReach + ",currScreenIndex = " + screenIndex
                + ",nScreenCount = " + currChapterPages.getPageCount());
        return nIsReach;
    }

    /**
     * While read-aloud runs, a touch-down outside the bottom bar with the settings hidden moves
     * speech to the touched sentence. A touch-down outside the toolbar with the settings shown
     * hides them and resumes paused speech. Both consume the event, and all other touches go
     * through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (ReadSpeaker.getInstance().getSpeakStatus() == 1
                && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuController != null && menuController.speechSettingVisibility == View.GONE
                    && !isPointInBottomBar(ev.getX(), ev.getY())) {
                speakSentenceAt(ev.getX(), ev.getY());
            } else if (menuController != null && menuController.speechSettingVisibility == View.VISIBLE
                    && !isYWithinToolbar(ev.getY())) {
                menuController.setSpeechSettingVisibility(View.GONE);
                if (isSpeechPaused) {
                    handleMenuAction(12, 0, 0);
                }
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    /**
     * Reports true only while the pull-down frame is refreshing.
     */
    @Override
    public boolean canPullToRefresh() {
        return (mPtrFrame != null) && (mPtrFrame.isRefreshing());
    }

    /**
     * Opens the menu for a pull-down, using the end-of-book menu on the final screen.
     */
    @Override
    public void onRefreshBegin() {
        if (isAtFinalPage) {
            toggleMenu(true);
            menuController.showEndMenu();
        } else {
            toggleMenu(true);
            menuController.showMenu();
        }
    }

    /**
     * Adds the book to the shelf when it is absent and the catalog is loaded. The entry starts at
     * chapter 1 with the first catalog entry's name and bookmark offset -1.
     */
    public void addToBookShelf() {
        try {
            BookItemInfo existItem = getExistingBookItem(bookId);
            if (existItem == null) {
                BookItemInfo contentItem = new BookItemInfo();
                if (contentItem != null && (chapterList != null && chapterList.size() > 0)) {
                    if (isAtFinalPage) {
                        contentItem.setReadToFinalPage(true);
                    } else {
                        contentItem.setReadToFinalPage(false);
                    }

                    contentItem.setContentID(bookId);
                    contentItem.setContentName(bookName);
                    contentItem.setWriterName(authorName);
                    contentItem.setCoverURL(coverUrl);
                    contentItem.setItemType(2);
                    contentItem.setChapterIndex(String.valueOf(1));
                    contentItem.setChapterName(chapterList.get(0).getChapterName());
                    contentItem.setBookmarkOffset(-1);
                    contentItem.setFeeChapterIndex(feeChapterIndex);
                    contentItem.setLatestChapterIndex(latestChapterIndex);
                    contentItem.setChapterListSize(totalChapterCount);
                    contentItem.setIsSerial(isSerial);
                    contentItem.setIsFinish(isOver);

                    ObveLiaMainActivity.mainActivity.addSystemBookmark(contentItem, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 1000 is the purchase screen opened by syncObserver. Result 2000 requests the pending
     * chapter again; 2001 and 2002 lock scrolling and keep the next turn from moving screenIndex.
     */
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        super.onActivityResult(nRequestCode, nResultCode, data);
        if (nRequestCode == 1000 && nResultCode == 2000) {
            BookManager.getInstance().syncChapterContent(this.chapterContentObserver,
                    this.bookId, this.pendingChapterIndex, false);
        } else if (nRequestCode == 1000 && (nResultCode == 2002 || nResultCode == 2001)) {
            setScrollLocked(true);
            shouldStepScreen = false;
        }
    }

    /**
     * Builds the reader: the pull-down header, page geometry and style, the three page views
     * inside pagesScrollView with the middle one current, and the bars and labels. It then reads
     * the intent and opens the first chapter. Without a cached book, the info request runs and the
     * chapter opens at once. With one, its metadata fills the fields first, a new update can move
     * the reader on to the next chapter, and the offline copy or a content request supplies the
     * text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as it must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(LayoutIds.readPage, null);
        setContentView(rootView);

        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(ResourceIds.ptrFrame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A request's loading header (message 10202) refreshes too; only a pull opens the
                // menu, and its header closes once the menu is shown.
                if (frame.isAutoRefresh()) {
                    return;
                }
                frame.post(new Runnable() {
                    @Override
                    public void run() {
                        GuGuBookReadActivity.this.onRefreshBegin();
                        frame.refreshComplete();
                    }
                });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(new int[]{Color.parseColor("#fd9827"), Color.parseColor("#9aca41"),
                Color.parseColor("#fecb2f")});
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 30, 0, 30);
        header.setPtrFrameLayout(mPtrFrame);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPinContent(true);
        mPtrFrame.setRefreshCompleteHook(new PtrUIHandlerHook() {
            @Override
            public void run() {
                resume();
            }
        });
        mPtrFrame.addPtrUIHandler(header);

        GuGuBookReadActivity.sInstance = this;
        // A non-forced clear, so a pending type 2 handed over before this activity started is
        // kept.
        clearSessionState(false);
        originalBrightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
        isBrightnessAdjusted = false;

        titleBarHeight = (int) DimenIds.current.titleBarHeight;
        bottomBarHeight = (int) DimenIds.current.bottomBarHeight;
        pageWidth = PluginConstants.SCREEN_WIDTH;
        // For a 1920 px screen with a 60 px status bar, a 100 px title bar and an 80 px bottom
        // bar, the page is 1800 px high.
        pageHeight = PluginConstants.SCREEN_HEIGHT + PluginConstants.statusBarHeight
                - titleBarHeight - bottomBarHeight;

        chapterNameView = (TextView) findViewById(ResourceIds.chapterName);
        timeView = (TextView) findViewById(ResourceIds.time);
        progressText = (TextView) findViewById(ResourceIds.progress);
        batteryView = (DrawView) findViewById(ResourceIds.battery);
        readPageParam = SystemInfo.readPageParam;

        if (readPageParam != null) {
            readPageParam.setTitleView(chapterNameView);
            readPageParam.setTimeView(timeView);
            readPageParam.setProgressView(progressText);
            readPageParam.setBatteryView(batteryView);
            textColor = readPageParam.getTextColor();
            readPageParam.pageWidth = pageWidth;
            readPageParam.pageHeight = pageHeight;
            readPageParam.leftMargin = (int) DimenIds.current.leftMargin;
            readPageParam.rightMargin = (int) DimenIds.current.rightMargin;
            readPageParam.topMargin = (int) DimenIds.current.topMargin;
            readPageParam.bottomMargin = (int) DimenIds.current.bottomMargin;
            readPageParam.textSpacing = (int) DimenIds.current.textSpacing;
        }
        // Three empty paginators built on the page style just set up; the first layout reads them.
        prevChapterPages = createPageBuilder();
        currChapterPages = createPageBuilder();
        nextChapterPages = createPageBuilder();

        pageViewFirst = new SEEBPageView(this, readPageParam);
        pageViewSecond = new SEEBPageView(this, readPageParam);
        pageViewThird = new SEEBPageView(this, readPageParam);
        pagesScrollView = new PagesScrollView(this);
        pagesScrollView.setScrollListener(this);
        feedbackPageView = inflater.inflate(LayoutIds.feedbackPage, null);
        feedbackLayout = (LinearLayout) feedbackPageView.findViewById(ResourceIds.feedbackLayout);
        feedbackTextView = (TextView) feedbackPageView.findViewById(ResourceIds.feedbackText);
        notCompleteTextView = (TextView) feedbackPageView.findViewById(ResourceIds.notCompleteText);
        urgeButton = (Button) feedbackPageView.findViewById(ResourceIds.urgeButton);

        pagesScrollView.addView(pageViewFirst);
        pagesScrollView.addView(pageViewSecond);
        pagesScrollView.addView(pageViewThird);
        // Starts on screen 1, the middle of the three page views.
        pagesScrollView.setCurrentScreenIndex(1);

        if (chapterNameView != null) {
            ViewGroup.LayoutParams params = chapterNameView.getLayoutParams();
            params.width = PluginConstants.SCREEN_WIDTH;
            params.height = titleBarHeight;
            chapterNameView.setLayoutParams(params);
            chapterNameView.setPadding((int) DimenIds.current.leftMargin, 0, 0, 0);
            chapterNameView.setTextColor(textColor);
            chapterNameView.setTextSize(DimenIds.current.titleTextSize);
        }

        LinearLayout bottomLayout = (LinearLayout) findViewById(ResourceIds.bottomBar);
        if (bottomLayout != null) {
            ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = bottomBarHeight;
            bottomLayout.setLayoutParams(params);
            bottomLayout.setPadding(0, 2, 0, 2);
        }

        if (progressText != null) {
            ViewGroup.LayoutParams params = progressText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = bottomBarHeight;
            progressText.setLayoutParams(params);
            progressText.setPadding(0, 0, (int) DimenIds.current.rightMargin, 0);
            progressText.setTextColor(textColor);
            progressText.setTextSize(DimenIds.current.bottomTextSize);
        }

        if (timeView != null) {
            ViewGroup.LayoutParams params = timeView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = bottomBarHeight;
            timeView.setLayoutParams(params);
            timeView.setPadding((int) DimenIds.current.leftMargin, 0, (int) DimenIds.current.leftMargin, 0);
            timeView.setTextColor(textColor);
            timeView.setTextSize(DimenIds.current.bottomTextSize);
            updateTimeDisplay(true);
            setClockTimer(true);
        }

        if (batteryView != null) {
            batteryView.setDrawListener(this);
            ViewGroup.LayoutParams params = batteryView.getLayoutParams();
            // The battery view is as wide as the battery area less the left margin and as high as
            // the bottom text size, 4 px taller when that still fits inside the bottom bar.
            params.width = (int) DimenIds.current.batteryAreaWidth - (int) DimenIds.current.leftMargin;
            params.height = (int) DimenIds.current.bottomTextSize;

            if (params.height + 4 < bottomBarHeight) {
                params.height += 4;
            }
            batteryView.setLayoutParams(params);
            // Registers for battery broadcasts with this activity as the listener; onDestroy
            // unregisters it.
            batteryReceiver = new CommonBroadcastReceiver(this, this, Intent.ACTION_BATTERY_CHANGED);
        }

        LinearLayout contentLayout = (LinearLayout) findViewById(ResourceIds.contentLayout);
        if (contentLayout != null) {
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.width = pageWidth;
            params.height = pageHeight;
            contentLayout.setLayoutParams(params);

            contentLayout.addView(pagesScrollView);
            backgroundView = findViewById(ResourceIds.background);
            if (backgroundView != null) {
                int color = readPageParam.backgroundAlpha << 24;
                backgroundView.setBackgroundColor(color);
            }
        }

        if (rootView != null) {
            Drawable background = PageStyle.getBackgroundDrawable(this, readPageParam.themeMode);
            if (background != null) {
                rootView.setBackgroundDrawable(background);
            }
        }

        bookmarkIcon = (ImageView) findViewById(ResourceIds.bookmarkIcon);
        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.GONE);
        }

        Bundle bundle = getIntent().getExtras();
        bookId = bundle.getString("contentID");
        openedChapterId = bundle.getString("openedChapterID");
        // position is a character offset in the opened chapter, -1 when it is absent.
        seekOffset = bundle.getInt("position", -1);
        isViewCatalog = bundle.getBoolean("ISVIEW_CATALOG");
        isFromBookshelf = bundle.getBoolean("IS_FROMBOOKSHELF");
        bookmarkManager = new BookmarkManager(bookId);
        menuController = new MenuController(this);
        catalogPanel = new CatalogPanel(this);

        if (catalogPanel != null) {
            catalogPanel.setBookId(bookId);
        }

        try {
            // A missing or empty chapter id opens chapter 1, and an id that does not parse falls
            // back to 1 as well.
            if (openedChapterId == null || openedChapterId.length() == 0) {
                openedChapterId = String.valueOf(1);
            }
            currentChapterNumber = Integer.valueOf(openedChapterId);
        } catch (Exception e) {
            e.printStackTrace();
            openedChapterId = String.valueOf(1);
            currentChapterNumber = 1;
        }

        sOpenedChapterId = openedChapterId;
        pendingChapterIndex = openedChapterId;
        // Without a cached book, totalChapterCount stays 0 until bookInfoObserver sets it, so no
        // next chapter is seen before then.
        if (BookManager.getInstance().getCacheBook() == null) {
            BookManager.getInstance().syncBookBaseInfo(this.bookInfoObserver, bookId, 100L);
            if (isViewCatalog) {
                if (catalogPanel != null) {
                    showCatalog(true);
                }
            } else if (isChapterDownloaded(currentChapterNumber)) {
                if (!isCurrChapterReady(currentChapterNumber)) {
                    pendingChapterIndex = openedChapterId;
                    switchToPendingChapter();
                    scheduleChapterRefresh();
                }
            } else {
                BookManager.getInstance().syncChapterContent(this.chapterContentObserver,
                        bookId, openedChapterId, false);
            }
        } else {
            Book currentBook = BookManager.getInstance().getCacheBook();
            totalChapterCount = currentBook.getChapterListSize();
            if (isFromBookshelf) {
                BookManager.getInstance().syncBookBaseInfo(this.bookInfoObserver, bookId, 100L);
                loadCatalogList();
            }

            feeChapterIndex = currentBook.getFeeChapterIndex();
            latestChapterIndex = currentBook.getLatestChapterIndex();
            bookName = currentBook.getName();
            authorName = currentBook.getAuthor();
            coverUrl = currentBook.getCoverUrl();
            isSerial = currentBook.isSerial();
            isOver = currentBook.isOver();
            readToFinalPage = currentBook.isReadToFinalPage();
            hasUpdate = currentBook.isHasUpdate();
            // A book with an update has its feedback record reset to 0, so the urge or report
            // control is offered again. A reader who had reached the final page moves on to the
            // next chapter from its start: with chapter 10 read to the end and 11 chapters now,
            // chapter 11 opens.
            if (hasUpdate) {
                if (isSerial) {
                    Feedbacker.getInstance(this.context).saveFeedbackRecord(bookId, "feedback_urge_new", 0);
                } else {
                    Feedbacker.getInstance(this.context).saveFeedbackRecord(bookId, "feedback_book_not_cmpl", 0);
                }
                if (readToFinalPage && hasNextChapter()) {
                    currentChapterNumber++;
                    openedChapterId = String.valueOf(currentChapterNumber);
                    pendingChapterIndex = openedChapterId;
                    seekOffset = -1;
                    readToFinalPage = false;
                }
            }

            initBookItemInfo();

            if (bookmarkManager != null) {
                bookmarkManager.setBookName(bookName);
            }

            if (catalogPanel != null) {
                catalogPanel.setBookName(bookName);
                catalogPanel.setAuthor(authorName);
                catalogPanel.setChapterCount(totalChapterCount);
                catalogPanel.setFeeChapterIndex(feeChapterIndex);
                catalogPanel.setBookmarkManager(bookmarkManager);
            }

            if (isViewCatalog) {
                if (catalogPanel != null) {
                    showCatalog(true);
                    catalogPanel.setViewCatalogMode(true);
                    openCatalog();
                }
            } else if (isChapterDownloaded(currentChapterNumber)) {
                if (!isCurrChapterReady(currentChapterNumber)) {
                    pendingChapterIndex = openedChapterId;
                    switchToPendingChapter();
                    if (pagesScrollView != null) {
                        // Posted to the scroll view's queue, so scheduleChapterRefresh, which
                        // posts again, runs after onCreate returns.
                        pagesScrollView.postDelayed(new Runnable() {
                            public void run() {
                                scheduleChapterRefresh();
                            }
                        }, 0);
                    }
                }
            } else {
                BookManager.getInstance().syncChapterContent(this.chapterContentObserver,
                        bookId, openedChapterId, false);
            }
            updateFeedbackView();
            ttsHelper = TTSHelper.getInstance(this);
        }
        // The catalog-only mode leaves the screen-on flag unset.
        if (!isViewCatalog) {
            keepScreenOn();
        }

        Logging.d(TAG, "observe onCreate");
    }

    /**
     * Shows the reader's own menu and returns false, so no options menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toggleMenu(true);
        return false;
    }

    /**
     * Stops the countdown, clock, battery receiver and speech, clears the static instance and the
     * pending session state in full, and gives page turning back.
     */
    @Override
    public void onDestroy() {
        cancelScreenTimer();
        GuGuBookReadActivity.sInstance = null;
        clearSessionState(true);
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        if (batteryReceiver != null) {
            batteryReceiver.unregister();
        }
        if (ttsHelper != null) {
            ttsHelper.onDestroy();
        }
        ReadSpeaker.getInstance().setSpeakStatus(0);
        readPageParam.pageTurnEnabled = 1;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The volume keys turn back and forward while page turning is enabled and no menu or
            // catalog is shown.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (readPageParam.pageTurnEnabled == 1 && !isMenuShown
                        && !isCatalogShown) {
                    // When prepareScroll refuses, the scroll is still requested, and the Prev then
                    // EScroll_To pair makes onScroll load the previous chapter.
                    if (prepareScroll(PagesScrollView.ScrollType.EScroll_Prev)) {
                        scrollType = PagesScrollView.ScrollType.EScroll_Prev;
                        scrollToPrevPage();
                    } else {
                        scrollType = PagesScrollView.ScrollType.EScroll_Prev;
                        scrollToPrevPage();
                        onScroll(0, PagesScrollView.ScrollType.EScroll_Prev);
                        onScroll(0, PagesScrollView.ScrollType.EScroll_To);
                    }
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (readPageParam.pageTurnEnabled == 1
                        && !isMenuShown && !isCatalogShown) {

                    if (prepareScroll(
                            PagesScrollView.ScrollType.EScroll_Next)) {
                        scrollType = PagesScrollView.ScrollType.EScroll_Next;
                        scrollToNextPage();
                    } else {
                        scrollType = PagesScrollView.ScrollType.EScroll_Next;
                        scrollToNextPage();
                        onScroll(0, PagesScrollView.ScrollType.EScroll_Next);
                        onScroll(0, PagesScrollView.ScrollType.EScroll_To);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (!isCatalogShown && isMenuShown) {
                    toggleMenu(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (!isSpeechPaused && menuController != null
                        && menuController.speechSettingVisibility == View.VISIBLE) {
                    menuController.setSpeechSettingVisibility(View.GONE);
                    return true;
                }
                // The back key first hides the speech settings when speech is not paused, then
                // stops running read-aloud. After that it exits in catalog-only mode, closes the
                // catalog or the menu, and finally exits the reader.
                int nSpeakStatus = ReadSpeaker.getInstance().getSpeakStatus();
                if (nSpeakStatus == 1) {
                    ReadSpeaker.getInstance().setSpeakStatus(0);
                    readPageParam.pageTurnEnabled = 1;
                    handleMenuAction(13, 0, 0);
                    if (getCurrentPageView() != null) {
                        getCurrentPageView().invalidate();
                    }
                    if (ttsHelper != null) {
                        ttsHelper.onDestroy();
                    }
                    return true;
                }
                // After exitReader the key still reaches the default handling below.
                if (isViewCatalog) {
                    exitReader();
                    break;
                }
                if (isCatalogShown) {
                    loadChapter(null, 0, false);
                    return true;
                }
                if (isMenuShown) {
                    toggleMenu(false);
                    return true;
                }
                exitReader();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every key release restarts the screen countdown. Volume key releases are consumed while page
     * turning is on and the menu is hidden, matching onKeyDown apart from its catalog check.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        resetCountdown();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (readPageParam.pageTurnEnabled == 1 && !isMenuShown) {
                    return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Pausing pauses pagesScrollView and stops the dim countdown, ends the FlowerCollector page
     * and read events, saves the reading position to the shelf and leaves full screen.
     */
    @Override
    public void onPause() {
        Logging.d(TAG, "observe onPause");
        if (pagesScrollView != null) {
            pagesScrollView.setPaused(true);
        }
        FlowerCollector.onPageEnd("PAGE_BOOK_READ");
        FlowerCollector.onEventEnd(this, "EVENT_READ_BOOK");
        cancelScreenTimer();
        try {
            saveBookmarkToShelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SystemInfo.ChangeFullScreenState(this, false);
        super.onPause();
    }

    /**
     * Resuming restores brightness, restarts the countdown, goes back to full screen unless the
     * menu is open, starts the FlowerCollector page and read events, and gets the speech helper if
     * onCreate did not.
     */
    @Override
    public void onResume() {
        Logging.d(TAG, "ObveLiaBookRead onResume in");
        if (pagesScrollView != null) {
            pagesScrollView.setPaused(false);
        }
        if (!isViewCatalog) {
            restoreBrightness();
        }
        resetCountdown();
        if (!isMenuShown) {
            SystemInfo.ChangeFullScreenState(this, true);
        }
        super.onResume();
        FlowerCollector.onPageStart("PAGE_BOOK_READ");
        FlowerCollector.onEventBegin(this, "EVENT_READ_BOOK");
        if (ttsHelper == null) {
            ttsHelper = TTSHelper.getInstance(this);
        }

        Logging.d(TAG, "ObveLiaBookRead onResume out");
    }
}
