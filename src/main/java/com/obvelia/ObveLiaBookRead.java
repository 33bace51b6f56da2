/*
 * Shows a book one page at a time with three page views, for the previous, current and next page,
 * placed side by side in a horizontal scroll view. Each view draws a page from its own
 * TextPaginator, and each paginator holds the laid-out pages of one segment file. Paging moves
 * first within the current list, then to the next or previous segment, then to the next or
 * previous chapter, and each move rotates the lists and views so the current page stays on the
 * middle screen. When an online chapter's file is not on disk, BookLoader is asked to fetch it.
 * Its onBookLoaded callback finishes the move that loadMode records, then posts to uiHandler,
 * which refreshes the title, the bookmark icon and the progress on the UI thread. Static fields
 * carry the opening chapter, loader source, catalog, progress record and exit state between this
 * activity and other code, and timers drive the clock and screen dimming through the same handler.
 */
package com.obvelia;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.obvelia.PagesScrollView.ScrollType;

import unnamed.BatteryListener;
import unnamed.BookLoader;
import unnamed.BookLoaderListener;
import unnamed.BookmarkItem;
import unnamed.BookmarkManager;
import unnamed.Catalog;
import unnamed.CatalogPanel;
import unnamed.Chapter;
import unnamed.ChapterParser;
import unnamed.DebugLog;
import unnamed.DimenIds;
import unnamed.DrawListener;
import unnamed.LayoutIds;
import unnamed.PageScrollListener;
import unnamed.PageStyle;
import unnamed.Paragraph;
import unnamed.PluginConstants;
import unnamed.ReaderMenu;
import unnamed.ResourceIds;
import unnamed.SeebUnpacker;
import unnamed.Segment;
import unnamed.TextPaginator;

/**
 * The activity is its own listener for battery broadcasts, battery icon drawing, page scroll
 * events and book loader results, so most state changes start in those callbacks rather than in
 * direct calls.
 */
public class ObveLiaBookRead extends ObveLiaBaseActivity implements BatteryListener, DrawListener, PageScrollListener, BookLoaderListener
{
    /**
     * openChapter and openNextChapter set exactly one of these three flags just before
     * checkChapterAccess. When onResume later sees exitState above 1, it reads them to decide
     * whether to open the next chapter from its start, the previous chapter at its end, or to
     * reload.
     */
    public static boolean loadPendingFromOpen;
    public static boolean loadNextPending;
    public static boolean loadPrevPending;
    private static final String TAG = ObveLiaBookRead.class.getSimpleName();
    /**
     * A chapter handed in by other code before a load. onCreate, openChapter and onBookLoaded copy
     * it into curChapter, and most of them then set it back to null so it is used once.
     */
    public static Chapter preloadedChapter = null;
    /**
     * sharedBookSource, sharedProgressRecord and sharedCatalog are read in onCreate and then set
     * to null, so each value reaches only the next reader instance.
     */
    public static BookLoader sharedBookSource = null;
    public static BookItemInfo sharedProgressRecord = null;
    public static BookmarkManager sharedBookmarkStore = null;
    public static Catalog sharedCatalog = null;
    /**
     * Set in onCreate and cleared in onDestroy; toasts and the settings intent use it as their
     * context.
     */
    public static ObveLiaBookRead instance = null;
    /**
     * -1 is set whenever the login screen is shown for a fee chapter. In onResume, a value above 1
     * resumes a pending load, 2 also passes jumpToCatalog to the loader, and 1 closes the reader
     * if no page is shown. It is reset to 0 on every resume after the first.
     */
    public static int exitState = 0;
    /**
     * resetReadState clears returnMode and resumeToken unless returnMode is 2 and clearAll is
     * false, so a returnMode of 2 outlives the creation of a new reader. resumeToken is passed to
     * checkChapterAccess.
     */
    public static int returnMode = 0;
    public static String resumeToken = null;
    public static String resumeKeyA = null;
    public static String resumeKeyB = null;
    /**
     * The chapter id from the intent, kept so catalog-only mode can mark a chapter even when no
     * Chapter object was resolved.
     */
    private String initialChapterId;
    Toast toast = null;
    private Integer textColor = null;
    private int titleBarHeight = 0;
    private int bottomBarHeight = 0;
    private View colorOverlay = null;
    private int pageWidth = 0;
    /**
     * Set in onCreate from the screen size minus the title and bottom bars, and copied into
     * readerStyle so TextPaginator lays text out for this area.
     */
    private int pageHeight = 0;
    TextView titleView = null;
    public TextView percentText = null;
    private TextView clockView = null;
    private DrawView batteryView = null;
    /**
     * prevPageList holds the segment before the one in curPageList, and nextPageList the segment
     * after it, crossing chapter ends where needed. Every move rotates the three references
     * instead of reparsing the list that is already current.
     */
    private TextPaginator prevPageList = null;
    private TextPaginator curPageList = null;
    private TextPaginator nextPageList = null;
    /**
     * Children of pagesScroll at screens 0, 1 and 2. Moves swap pages between the views and scroll
     * back to screen 1, so curPageView is always the one on screen.
     */
    private SEEBPageView prevPageView = null;
    SEEBPageView curPageView = null;
    private SEEBPageView nextPageView = null;
    private PagesScrollView pagesScroll = null;
    /**
     * Index of the shown page within curPageList; getCharOffset, updateProgress and
     * updateBookmarkIcon all read it.
     */
    private int pageIndex = 0;
    /**
     * The direction taken from the last EScroll_Prev or EScroll_Next event. A later commit event
     * in onScroll acts on it and resets it to none.
     */
    private ScrollType scrollState = ScrollType.EScroll_None;
    /**
     * Commit events closer together than this many milliseconds are ignored in onScroll, so a
     * burst of scroll events turns only one page.
     */
    private final long scrollDelayMs = 500L;
    private long lastScrollTime = 0L;
    /**
     * Segment paths are appended to this string as they are, so it must already end where
     * segment.path begins; no separator is added.
     */
    private String bookDir;
    private boolean isLocal;
    /**
     * Index of the segment within curChapter whose pages curPageList holds.
     */
    private int sectionIndex = 0;
    private Chapter prevChapter = null;
    Chapter curChapter = null;
    private Chapter nextChapter = null;
    private PageStyle readerStyle = null;
    private String curChapterId = null;
    private String openedFilePath = null;
    private String contentTitle = null;
    private String contentId = null;
    private String seebFileName;
    private Catalog catalog;
    /**
     * Character offset within the chapter at which to open. Above 0, showChapter looks up the
     * segment and page that contain it.
     */
    private int startPosition;
    private String bookName;
    private String authorName;
    private boolean isSerial;
    /**
     * The first chapter that needs the fee flow. Ids are compared as digit strings, a longer id
     * being later. At start it may be a numeric index, which is replaced by that chapter's id once
     * the catalog is loaded.
     */
    private String feeChapterId = "";
    private boolean isCatalogView = false;
    private BookLoader bookLoader;
    private BookItemInfo progressRecord;
    private Handler uiHandler = null;
    /**
     * Tells onBookLoaded how to finish after a fetch: 0 previous chapter at its end, 1 open and
     * show, 2 next chapter, 3 previous chapter from its start, 4 next chapter from its start. -1
     * means nothing is pending, and canScroll then skips the previous-chapter move.
     */
    private int loadMode = 1;
    private ReaderMenu bottomMenu;
    private CatalogPanel catalogPanel;
    /**
     * These flags guard the add and remove calls in showMenu and showCatalog, so a panel view is
     * never added to rootView twice.
     */
    private boolean menuShown = false;
    private boolean panelShown = false;
    private View rootView = null;
    private BookmarkManager bookmarkManager = null;
    /**
     * The id of the bookmark that falls inside the current page, or null. updateBookmarkIcon sets
     * it, and the bookmark toggle passes it to toggleBookmark.
     */
    String bookmarkId = null;
    ImageView bookmarkIcon = null;
    private Timer clockTimer = null;
    private TimerTask clockTask = null;
    private CommonBroadcastReceiver batteryReceiver = null;
    /**
     * -1 means progress is computed from the current page. Any other value, set through
     * setSavedPageOffset, is shown as the progress offset as it is until clearSavedOffset runs.
     */
    private int savedPageOffset;
    /**
     * False until the first onResume completes. The first resume runs before exitState is reset,
     * so a value set before creation still reaches the resume logic.
     */
    private boolean wasResumed;
    /**
     * When false, chapter moves and openChapter go through checkFeeChapter before showing.
     * onBookLoaded sets it to true once a load reports an order state above 0.
     */
    public boolean isOrdered;
    /**
     * The login state last seen. When it changes to logged in, onResume calls session.onLogin
     * once.
     */
    private boolean isVipCached;
    private Timer screenTimer;
    /**
     * System brightness on the 0 to 255 scale, read in onCreate. Values above 0 are restored in
     * onResume, which undoes dimScreen.
     */
    private int originalBrightness;

    public ObveLiaBookRead()
    {
        this.isOrdered = true;
        this.originalBrightness = -1;
        this.savedPageOffset = -1;
        this.wasResumed = false;
        this.screenTimer = null;
        this.bookDir = null;
        this.isLocal = false;
        this.isVipCached = false;
    }

    /**
     * Returns 1 when the theme differs from the current one and was applied, or 0 when it is
     * already set. onMenuAction passes this value back as its handled flag. With save false,
     * autoSwitchByTime applies a theme without saving it through PageStyle.
     */
    private int changeBackground(int newStyle, boolean save)
    {
        int changed = 0;

        if (this.readerStyle.themeMode != newStyle)
        {
            changed = 1;
            this.readerStyle.setThemeMode(this, newStyle);
            if (save)
            {
                PageStyle.save(this.readerStyle, this);
            }
            if (this.rootView != null)
            {
                // The root background is replaced only when PageStyle supplies a drawable for the
                // new mode; otherwise the old background stays.
                Drawable bg = PageStyle.getBackgroundDrawable(this, this.readerStyle.themeMode);

                if (bg != null)
                {
                    this.rootView.setBackgroundDrawable(bg);
                }
            }
            this.curPageView.invalidate();
        }

        return changed;
    }

    /**
     * Fills pageList from one segment file. With contentPath null, the path is bookDir plus the
     * path of the segment at segmentIndex in chapter, and segmentIndex must lie within
     * chapter.segments. If no path can be formed, pageList is left unchanged.
     */
    private int loadPageContent(Chapter chapter, int segmentIndex, TextPaginator pageList, String contentPath)
    {
        int ret = 0;

        if ((contentPath == null) && (chapter != null) && (chapter.segments != null) && (chapter.segments.size() > 0))
        {
            Segment segment = (Segment)chapter.segments.get(segmentIndex);

            if (segment != null)
            {
                contentPath = this.bookDir + segment.path;
            }
        }

        if (contentPath != null)
        {
            // The path is stored on the list so relayoutPages can parse the same file again after
            // a font size change.
            pageList.path = contentPath;
            ChapterParser parser = new ChapterParser();

            if (parser != null)
            {
                parser.parseFile(contentPath);
                // Reset after parsing and before adding, so the list ends up holding only this
                // file's pages.
                pageList.reset();
                if ((parser != null) && (parser.paragraphs != null))
                {
                    int size = parser.paragraphs.size();
                    int charOffset = 0;

                    for (int index0 = 0; index0 < size; index0++)
                    {
                        Paragraph para = (Paragraph)parser.paragraphs.get(index0);
                        // addText returns the running character offset, which is passed into the
                        // next paragraph. The last paragraph gets true, which lets the paginator
                        // close its final page.
                        charOffset = pageList.addText(para.text, charOffset, index0 == size - 1);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Moves to the previous chapter. With fromStart it opens at the chapter's first page, as the
     * menu action does; without it, it opens at the last page, as paging backward does. It returns
     * 0 only when there is no previous chapter, and 1 even when the move waits for a download or
     * the fee check.
     */
    private int openPrevChapter(boolean redraw, boolean fromStart)
    {
        int ret = 1;

        resetCountdown();
        if (this.curChapter.prev != null)
        {
            // The segment whose file must be on disk: the first one when opening at the start, the
            // last one when opening at the end.
            int relativePos = fromStart ? 0 : this.curChapter.prev.segmentCount - 1;

            if (chapterFileExists(this.curChapter.prev, relativePos))
            {
                // curChapterId and loadMode are set before checkFeeChapter, so if that starts a
                // load, onBookLoaded knows which chapter to open and from which end.
                if (!this.isOrdered)
                {
                    this.curChapterId = this.curChapter.prev.id;
                    if (!fromStart)
                    {
                        this.loadMode = 0;
                        this.prevPageView.setPage(null);
                    }
                    else
                    {
                        this.loadMode = 3;
                    }
                    if (checkFeeChapter())
                    {
                        return ret;
                    }
                }
                // Clearing all views makes the hasPage check below load the chapter's first
                // segment instead of reusing the page next to the current one.
                if (fromStart)
                {
                    this.prevPageView.setPage(null);
                    this.curPageView.setPage(null);
                    this.nextPageView.setPage(null);
                }
                // When paging backward, prevPageView may already hold the previous chapter's last
                // page, taken from prevPageList, and that list and page are used without
                // reparsing.
                if (!this.prevPageView.hasPage())
                {
                    if (fromStart)
                    {
                        loadPageContent(this.curChapter.prev, 0, this.prevPageList, null);
                        if (this.prevPageList.pageCount() > 0)
                        {
                            this.prevPageView.setPage(this.prevPageList.getPage(0));
                        }
                    }
                    else
                    {
                        loadPageContent(this.curChapter.prev, this.curChapter.prev.segmentCount - 1, this.prevPageList, null);
                        if (this.prevPageList.pageCount() > 0)
                        {
                            this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
                        }
                    }
                }
                // Rotate backwards: the old current list becomes the next one, and a fresh list
                // takes the previous slot. nextChapter then holds the chapter being left, which
                // now follows curChapter.
                this.nextPageList = this.curPageList;
                this.curPageList = this.prevPageList;
                this.prevPageList = newPageList();
                this.nextChapter = this.curChapter;
                this.curChapter = this.curChapter.prev;
                this.prevChapter = this.curChapter.prev;
                // Refills the new previous list. From the start, it is the last segment of the
                // chapter before. From the end, it is the second-to-last segment of this chapter:
                // a chapter of 3 segments opened at its end holds segment 2 in curPageList and
                // gets segment 1 here. With one segment it falls back to the chapter before.
                if (this.prevPageList != null)
                {
                    if (fromStart)
                    {
                        if (this.prevChapter != null)
                        {
                            loadPageContent(this.prevChapter, this.prevChapter.segmentCount - 1, this.prevPageList, null);
                        }
                    }
                    else if (this.curChapter.segmentCount > 1)
                    {
                        loadPageContent(this.curChapter, this.curChapter.segmentCount - 2, this.prevPageList, null);
                    }
                    else if (this.prevChapter != null)
                    {
                        loadPageContent(this.prevChapter, this.prevChapter.segmentCount - 1, this.prevPageList, null);
                    }
                }
                // From the start, the list rotated into the next slot still holds the chapter just
                // left, so it is reparsed with segment 1 of this chapter, or with the first
                // segment of the following chapter when this one has a single segment.
                if (fromStart)
                {
                    if (this.curChapter.segmentCount > 1)
                    {
                        loadPageContent(this.curChapter, 1, this.nextPageList, null);
                    }
                    else if (this.nextChapter != null)
                    {
                        loadPageContent(this.nextChapter, 0, this.nextPageList, null);
                    }
                    if (this.curPageList.pageCount() > 1)
                    {
                        this.nextPageView.setPage(this.curPageList.getPage(1));
                    }
                    else if (this.nextPageList.pageCount() > 0)
                    {
                        this.nextPageView.setPage(this.nextPageList.getPage(0));
                    }
                }
                else
                {
                    // Opening at the end comes from backward paging, so the page that was current
                    // simply becomes the next page.
                    this.nextPageView.setPage(this.curPageView.getPage());
                }
                this.curPageView.setPage(this.prevPageView.getPage());
                // The previous view gets the page before the last one in this list, else the last
                // page of the previous list, else nothing.
                if (!fromStart && (this.curPageList.pageCount() > 1))
                {
                    this.prevPageView.setPage(this.curPageList.getPage(this.curPageList.pageCount() - 2));
                }
                else if ((this.prevPageList != null) && (this.prevPageList.pageCount() > 0))
                {
                    this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
                }
                else
                {
                    this.prevPageView.setPage(null);
                }
                // The indexes must match where the view was placed: first page of the first
                // segment, or last page of the last segment.
                if (fromStart)
                {
                    this.pageIndex = 0;
                    this.sectionIndex = 0;
                }
                else
                {
                    this.pageIndex = (this.curPageList.pageCount() - 1);
                    this.sectionIndex = (this.curChapter.segmentCount - 1);
                }
                if (redraw)
                {
                    // scrollToScreen(1, 0) brings the middle screen, which now holds the new
                    // current page, back into view.
                    this.pagesScroll.scrollToScreen(1, 0);
                    if ((this.titleView != null) && (this.curChapter.title != null))
                    {
                        this.titleView.setText(this.curChapter.title);
                    }
                }
            }
            else if ((!this.isLocal) && (this.bookLoader != null))
            {
                // The chapter file is missing, so only online books request it. The page views are
                // not rotated here; onBookLoaded calls this method again with the same fromStart
                // once the file exists.
                this.curChapterId = this.curChapter.prev.id;
                if (!fromStart)
                {
                    this.loadMode = 0;
                    this.prevPageView.setPage(null);
                }
                else
                {
                    this.loadMode = 3;
                }
                // Digit-string ids are compared by length first and then character by character.
                // With feeChapterId "20", "105" is later because it is longer, and "19" is earlier
                // because it sorts before "20". Fee chapters need a login: without one, exitState
                // becomes -1 and the login screen is shown; with one, the chapter is requested.
                if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && ((this.curChapterId.length() > this.feeChapterId.length()) || ((this.curChapterId.length() == this.feeChapterId.length()) && (this.curChapterId.compareTo(this.feeChapterId) >= 0))))
                {
                    if (!SystemInfo.isLogin())
                    {
                        exitState = -1;
                        ObveLiaMainActivity.showLogin();
                    }
                    else
                    {
                        this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, true, true);
                    }
                }
                else
                {
                    this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, true, true);
                }
            }
        }
        else
        {
            ret = 0;
        }

        return ret;
    }

    /**
     * Fills all three lists and views for curChapter. If curChapter is null, it is resolved from
     * curChapterId, or from the catalog's first chapter at position 0 when the id is empty.
     * refresh is passed to updateBookmarkIcon to update the icon and the percentage.
     */
    private void showChapter(String chapterPath, boolean refresh)
    {
        int chapterBytes = 0;

        if ((this.catalog != null) && (this.curChapter == null))
        {
            if ((this.curChapterId == null) || (this.curChapterId.length() == 0))
            {
                this.startPosition = 0;
                this.curChapterId = this.catalog.getFirstChapterId();
            }
            if (this.curChapterId != null)
            {
                this.curChapter = this.catalog.findChapter(this.curChapterId);
            }
        }
        if (this.curChapter != null)
        {
            // With a catalog and either a positive startPosition or no path given, the segment
            // containing startPosition supplies the file, its start offset and sectionIndex.
            // Otherwise the given path is parsed for the current sectionIndex.
            if ((this.catalog != null) && ((this.startPosition > 0) || (chapterPath == null)))
            {
                Segment segment = this.catalog.findSegment(this.curChapter.id, this.startPosition);
                chapterPath = this.bookDir + segment.path;
                chapterBytes = segment.start;
                this.sectionIndex = this.catalog.indexOfSegment(this.curChapter, segment.path);
            }
            if ((this.curPageList != null) && (chapterPath != null))
            {
                loadPageContent(this.curChapter, this.sectionIndex, this.curPageList, chapterPath);
            }
            // Finds the page holding startPosition by adding up page text lengths. With
            // startPosition 1500 and segment start 1000, diff is 500. With pages of 300
            // characters, the sum after page 0 is 300, which is not above 500, and after page 1 it
            // is 600, so pageIndex becomes 1. If no sum passes diff, the last page is used.
            if (this.startPosition > 0)
            {
                int diff = this.startPosition - chapterBytes;

                if ((diff > 0) && (this.curPageList != null))
                {
                    int cnt = this.curPageList.pageCount();
                    int charSum = 0;

                    for (int i = 0; i < cnt; i++)
                    {
                        Vector line = this.curPageList.getPage(i);

                        if (line != null)
                        {
                            for (int j = 0; j < line.size(); j++)
                            {
                                ReadTextLine run = (ReadTextLine)line.get(j);
                                String str = run.mString;

                                if (str != null)
                                {
                                    charSum += str.length();
                                }
                            }
                        }
                        // With startPosition at 0 or at the segment start, this search is skipped
                        // and pageIndex keeps the value the caller set, which is 0 after
                        // resetPageState.
                        if ((charSum > diff) || (i == cnt - 1))
                        {
                            this.pageIndex = i;
                            break;
                        }
                    }
                }
            }
            // The previous list gets the segment before this one in the same chapter, or the last
            // segment of the previous chapter when this is segment 0.
            if (this.prevPageList != null)
            {
                if (this.sectionIndex > 0)
                {
                    loadPageContent(this.curChapter, this.sectionIndex - 1, this.prevPageList, null);
                }
                else
                {
                    Chapter prevChapter = this.curChapter.prev;

                    if ((prevChapter != null) && (prevChapter.segments != null))
                    {
                        loadPageContent(prevChapter, prevChapter.segments.size() - 1, this.prevPageList, null);
                    }
                }
            }
            // segSize stays 0 when the chapter has no segment list, so that case also falls
            // through to the next chapter's first segment.
            if (this.nextPageList != null)
            {
                int segSize = 0;

                if (this.curChapter.segments != null)
                {
                    segSize = this.curChapter.segments.size();
                    if (segSize > this.sectionIndex + 1)
                    {
                        loadPageContent(this.curChapter, this.sectionIndex + 1, this.nextPageList, null);
                    }
                }
                if (segSize <= this.sectionIndex + 1)
                {
                    Chapter nextChapter = this.curChapter.next;

                    if ((nextChapter != null) && (nextChapter.segments != null))
                    {
                        loadPageContent(nextChapter, 0, this.nextPageList, null);
                    }
                }
            }
            // Views are filled for three cases: a page after the first (neighbors from this list,
            // next falling back to the next list's first page), the first page with a previous
            // list to show its last page, and the first page with no previous pages at all.
            if (this.curPageList != null)
            {
                int pageCnt = this.curPageList.pageCount();

                if (this.pageIndex > 0)
                {
                    this.prevPageView.setPage(this.curPageList.getPage(this.pageIndex - 1));
                    this.curPageView.setPage(this.curPageList.getPage(this.pageIndex));
                    if (pageCnt > this.pageIndex + 1)
                    {
                        this.nextPageView.setPage(this.curPageList.getPage(this.pageIndex + 1));
                    }
                    else if ((this.nextPageList != null) && (this.nextPageList.pageCount() > 0))
                    {
                        this.nextPageView.setPage(this.nextPageList.getPage(0));
                    }
                }
                else if ((this.prevPageList != null) && (this.prevPageList.pageCount() > 0))
                {
                    this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
                    if (pageCnt > 0)
                    {
                        this.curPageView.setPage(this.curPageList.getPage(0));
                    }
                    if (pageCnt > 1)
                    {
                        this.nextPageView.setPage(this.curPageList.getPage(1));
                    }
                }
                else
                {
                    if (pageCnt > 0)
                    {
                        this.curPageView.setPage(this.curPageList.getPage(0));
                    }
                    if (pageCnt > 1)
                    {
                        this.nextPageView.setPage(this.curPageList.getPage(1));
                    }
                }
            }
            updateBookmarkIcon(refresh);
        }
    }

    /**
     * onCreate calls this with false and onDestroy with true. resumeKeyA and resumeKeyB are
     * cleared in both cases; returnMode and resumeToken survive only with false and returnMode 2.
     */
    public static void resetReadState(boolean clearAll)
    {
        exitState = 0;
        if ((clearAll) || (returnMode != 2))
        {
            returnMode = 0;
            resumeToken = null;
        }
        resumeKeyA = null;
        resumeKeyB = null;
    }

    /**
     * True when the file for the segment at segmentIndex exists under bookDir. It is false for a
     * null chapter or an empty segment list, and callers use that to choose between paging from
     * disk and asking the loader. segmentIndex must be in range.
     */
    private boolean chapterFileExists(Chapter chapter, int segmentIndex)
    {
        boolean exists = false;

        if ((chapter != null) && (chapter.segments != null) && (chapter.segments.size() > 0))
        {
            Segment segment = (Segment)chapter.segments.get(segmentIndex);

            if (segment != null)
            {
                String path = this.bookDir + segment.path;
                File file = new File(path);

                if (file != null)
                {
                    exists = file.exists();
                }
            }
        }

        return exists;
    }

    /**
     * Moves to the next chapter, always ending on its first page and first segment. fromStart
     * decides whether the views are rebuilt from scratch (menu action) or shifted from the current
     * pages (forward paging). It returns 0 only when there is no next chapter.
     */
    private int openNextChapter(boolean redraw, boolean fromStart)
    {
        int ret = 1;

        resetCountdown();
        if (this.curChapter.next != null)
        {
            if (chapterFileExists(this.curChapter.next, 0))
            {
                // For online books, the pending flags are set to next before checkChapterAccess,
                // so if access starts an outside step and returns with exitState above 1, onResume
                // reopens the next chapter. A refused check returns 1 with no move made.
                if ((!this.isLocal) && (this.bookLoader != null))
                {
                    loadPendingFromOpen = false;
                    loadNextPending = true;
                    loadPrevPending = false;
                    if (!this.bookLoader.checkChapterAccess(this.contentId, this.curChapter.next.id, resumeToken))
                    {
                        return ret;
                    }
                }
                // As in openPrevChapter, the target and the mode are recorded before the fee check
                // so a load started there can finish the move.
                if (!this.isOrdered)
                {
                    this.curChapterId = this.curChapter.next.id;
                    if (!fromStart)
                    {
                        this.loadMode = 2;
                        this.nextPageView.setPage(null);
                    }
                    else
                    {
                        this.loadMode = 4;
                    }
                    if (checkFeeChapter())
                    {
                        return ret;
                    }
                }
                if (fromStart)
                {
                    this.prevPageView.setPage(null);
                    this.curPageView.setPage(null);
                    this.nextPageView.setPage(null);
                }
                // During forward paging, nextPageView already holds the first page of the next
                // chapter from nextPageList, and that list is reused.
                if (!this.nextPageView.hasPage())
                {
                    loadPageContent(this.curChapter.next, 0, this.nextPageList, null);
                    if (this.nextPageList.pageCount() > 0)
                    {
                        this.nextPageView.setPage(this.nextPageList.getPage(0));
                    }
                }
                // Rotate forward: the old current list becomes the previous one and a fresh list
                // takes the next slot.
                this.prevPageList = this.curPageList;
                this.curPageList = this.nextPageList;
                this.nextPageList = newPageList();
                this.prevChapter = this.curChapter;
                this.curChapter = this.curChapter.next;
                this.nextChapter = this.curChapter.next;
                // The fresh next list gets segment 1 of the new chapter, or the first segment of
                // the chapter after it when the new chapter has one segment.
                if (this.nextPageList != null)
                {
                    if (this.curChapter.segmentCount > 1)
                    {
                        loadPageContent(this.curChapter, 1, this.nextPageList, null);
                    }
                    else if (this.nextChapter != null)
                    {
                        loadPageContent(this.nextChapter, 0, this.nextPageList, null);
                    }
                }
                // From the start, the list rotated into the previous slot may hold any segment of
                // the chapter just left, so it is reparsed with that chapter's last segment and
                // its last page becomes the previous page.
                if (fromStart)
                {
                    // prevChapter is the chapter just left, so it is not null here.
                    loadPageContent(this.prevChapter, this.prevChapter.segmentCount - 1, this.prevPageList, null);
                    if (this.prevPageList.pageCount() > 0)
                    {
                        this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
                    }
                }
                else
                {
                    // During forward paging, the page that was current simply becomes the previous
                    // page.
                    this.prevPageView.setPage(this.curPageView.getPage());
                }
                this.curPageView.setPage(this.nextPageView.getPage());
                this.curPageView.invalidate();
                if (this.curPageList.pageCount() > 1)
                {
                    this.nextPageView.setPage(this.curPageList.getPage(1));
                }
                else if ((this.nextPageList != null) && (this.nextPageList.pageCount() > 0))
                {
                    this.nextPageView.setPage(this.nextPageList.getPage(0));
                }
                else
                {
                    this.nextPageView.setPage(null);
                }
                // Both branches land on the first page of the first segment, so the indexes are
                // reset without checking fromStart.
                this.pageIndex = 0;
                this.sectionIndex = 0;
                if (redraw)
                {
                    this.pagesScroll.scrollToScreen(1, 0);
                    if ((this.titleView != null) && (this.curChapter.title != null))
                    {
                        this.titleView.setText(this.curChapter.title);
                        // This call sits inside the title check, so prefetching here happens only
                        // on a redraw with both a title view and a chapter title.
                        prefetchNextChapter();
                    }
                }
            }
            else if ((!this.isLocal) && (this.bookLoader != null))
            {
                // The next chapter's file is missing. The loader is asked for it, and onBookLoaded
                // calls this method again with the same fromStart once it arrives.
                this.curChapterId = this.curChapter.next.id;
                if (!fromStart)
                {
                    this.loadMode = 2;
                    this.nextPageView.setPage(null);
                }
                else
                {
                    this.loadMode = 4;
                }
                if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && (this.curChapterId != null) && ((this.curChapterId.length() > this.feeChapterId.length()) || ((this.curChapterId.length() == this.feeChapterId.length()) && (this.curChapterId.compareTo(this.feeChapterId) >= 0))))
                {
                    if (!SystemInfo.isLogin())
                    {
                        exitState = -1;
                        ObveLiaMainActivity.showLogin();
                    }
                    else
                    {
                        this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, true, true);
                    }
                }
                else if ((this.contentId != null) && (this.curChapterId != null))
                {
                    this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, true, true);
                }
            }
        }
        else
        {
            ret = 0;
        }

        return ret;
    }

    /**
     * Works out the offset at the end of the current page: characters before the page, as
     * getCharOffset counts them, plus this page's text, unless a saved offset replaces it. Mode 1
     * gives the offset and chapter length to the bottom menu; mode 2 writes a percentage.
     */
    private void updateProgress(int mode)
    {
        int totalBytes;

        if (this.savedPageOffset == -1)
        {
            totalBytes = getCharOffset();
            Vector line = this.curPageList.getPage(this.pageIndex);

            if (line != null)
            {
                for (int j = 0; j < line.size(); j++)
                {
                    ReadTextLine run = (ReadTextLine)line.get(j);
                    String str = run.mString;
                    if (str != null)
                    {
                        totalBytes += str.length();
                    }
                }
            }
        }
        else
        {
            totalBytes = this.savedPageOffset;
        }
        if (mode == 1)
        {
            this.bottomMenu.setProgress(totalBytes, this.curChapter.length);
        }
        else if ((mode == 2) && (this.curChapter.length > 0))
        {
            // With 2500 characters read in a chapter of 10000, this gives 25, so "25%" is shown.
            // The value is capped at 100, and chapters of length 0 are skipped, which keeps the
            // division away from zero.
            int progress = totalBytes * 100 / this.curChapter.length;

            if (progress > 100)
            {
                progress = 100;
            }
            this.percentText.setText(progress + "%");
        }
    }

    /**
     * Enable starts a new Timer whose task posts the close-screen message, which dims the screen
     * on the UI thread. Screen mode 1 fires after 3 minutes and mode 2 after 5 minutes, repeating.
     * For other modes the timer is created with nothing scheduled. Disable cancels the current
     * timer.
     */
    private synchronized void setScreenTimeout(boolean enable)
    {
        if (enable)
        {
            // A cancelled Timer cannot be scheduled again, so each enable builds a new one.
            this.screenTimer = new Timer();

            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    ObveLiaBookRead.this.postCloseScreen();
                }
            };

            if (SystemInfo.readPageParam.screenOnMode == 1)
            {
                this.screenTimer.schedule(task, 180000L, 180000L);
            }
            else if (SystemInfo.readPageParam.screenOnMode == 2)
            {
                this.screenTimer.schedule(task, 300000L, 300000L);
            }
        }
        else if (this.screenTimer != null)
        {
            this.screenTimer.cancel();
        }
    }

    /**
     * Fires updateClock(false) every 30 seconds, starting 30 seconds after enable; onCreate shows
     * the time at once before calling this. Disable cancels the timer.
     */
    private void setClockTimer(boolean enable)
    {
        if (enable)
        {
            if (this.clockTimer == null)
            {
                this.clockTimer = new Timer();
                if (this.clockTask == null)
                {
                    this.clockTask = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            ObveLiaBookRead.this.updateClock(false);
                        }
                    };
                }
            }
            if ((this.clockTimer != null) && (this.clockTask != null))
            {
                this.clockTimer.schedule(this.clockTask, 30000L, 30000L);
            }
        }
        else if (this.clockTimer != null)
        {
            this.clockTimer.cancel();
        }
    }

    // Called from the timer thread with false, which posts to the UI thread to redraw the clock
    final void updateClock(boolean now)
    {
        if (!now)
        {
            Message msg = this.uiHandler.obtainMessage();
            msg.arg2 = 2;
            this.uiHandler.sendMessage(msg);
        }
        else if (this.clockView != null)
        {
            // Formats hour and minute with two digits each from the 24-hour fields of Time, so
            // 9:05 in the morning shows as "09:05".
            Time time = new Time();
            time.setToNow();
            Formatter formatter = new Formatter();
            String text = formatter.format("%02d:%02d", Integer.valueOf(time.hour), Integer.valueOf(time.minute))
                    .toString();
            formatter.close();
            this.clockView.setText(text);
        }
    }

    /**
     * Adds the catalog panel's view on top of rootView, which must be a ViewGroup. panelShown
     * makes a repeated show or hide do nothing.
     */
    final void showCatalog(boolean show)
    {
        resetCountdown();
        if (show)
        {
            if ((!this.panelShown) && (this.catalogPanel != null) && (this.catalogPanel.view != null))
            {
                this.panelShown = true;
                ((ViewGroup)this.rootView).addView(this.catalogPanel.view);
            }
        }
        else if (this.panelShown)
        {
            this.panelShown = false;
            ((ViewGroup)this.rootView).removeView(this.catalogPanel.view);
        }
    }

    /**
     * Does nothing when no chapter is loaded. Showing leaves full screen mode, adds the menu view
     * and fills it with bookmark state, chapter buttons and progress; hiding does the opposite.
     */
    final void showMenu(boolean show)
    {
        resetCountdown();
        if (this.curChapter != null)
        {
            if (show)
            {
                if ((!this.menuShown) && (this.bottomMenu != null) && (this.bottomMenu.view != null))
                {
                    SystemInfo.ChangeFullScreenState(this, false);
                    this.menuShown = true;
                    // The page scroll is shifted down by the status bar height on show and back by
                    // the same amount on hide, so the two calls must stay paired.
                    this.pagesScroll.scrollBy(0, PluginConstants.statusBarHeight);
                    ((ViewGroup)this.rootView).addView(this.bottomMenu.view);
                    this.bottomMenu.setBookmarked(this.bookmarkId != null);
                    if (this.curChapter != null)
                    {
                        // The menu's chapter buttons are enabled only for directions in which a
                        // chapter exists.
                        boolean hasPrev = this.curChapter.prev != null;
                        boolean hasNext = this.curChapter.next != null;
                        this.bottomMenu.setChapterNavEnabled(hasPrev, hasNext);
                    }
                    this.bottomMenu.refresh();
                    updateProgress(1);
                }
            }
            else if (this.menuShown)
            {
                this.menuShown = false;
                SystemInfo.ChangeFullScreenState(this, true);
                this.pagesScroll.scrollBy(0, -PluginConstants.statusBarHeight);
                ((ViewGroup)this.rootView).removeView(this.bottomMenu.view);
            }
        }
    }

    /**
     * Runs on the timer thread. Message 257 is handled on the UI thread by cancelling the dim
     * timer and setting the brightness to zero. Its arg1 and arg2 are 0, so the handler's arg2
     * switch does nothing more for it.
     */
    final void postCloseScreen()
    {
        if (this.uiHandler != null)
        {
            this.uiHandler.sendEmptyMessage(257);
            Log.e("sendMessageByHandler", "----sendMessageByHandler----");
        }
    }

    /**
     * Finds the first bookmark of the current chapter (ids compared ignoring case) whose offset
     * lies inside the current page. A page starting at 1200 with 400 characters covers 1200 to
     * 1599, so a bookmark at 1599 matches and one at 1600 does not.
     */
    private void updateBookmarkIcon(boolean refresh)
    {
        this.bookmarkId = null;
        if ((this.bookmarkManager != null) && (this.bookmarkManager.bookmarks != null))
        {
            for (int i = 0; i < this.bookmarkManager.bookmarks.size(); i++)
            {
                BookmarkItem bookmark = (BookmarkItem)this.bookmarkManager.bookmarks.get(i);

                if ((bookmark.chapterIndex == null) || (!bookmark.chapterIndex.equalsIgnoreCase(this.curChapter.id)))
                {
                    continue;
                }
                int pageStart = getCharOffset();

                if (bookmark.offset < pageStart)
                {
                    continue;
                }
                int pageEnd = pageStart;
                Vector line = this.curPageList.getPage(this.pageIndex);

                if (line != null)
                {
                    for (int j = 0; j < line.size(); j++)
                    {
                        String str = ((ReadTextLine)line.get(j)).mString;

                        if (str != null)
                        {
                            pageEnd += str.length();
                        }
                    }
                }
                if (bookmark.offset >= pageEnd)
                {
                    continue;
                }
                this.bookmarkId = bookmark.id;
                break;
            }
            // The icon is updated only when refresh is set and a bookmark manager exists; the
            // percentage below is updated whenever refresh is set and the progress view exists.
            if (refresh && (this.bookmarkIcon != null))
            {
                if (this.bookmarkId != null)
                {
                    this.bookmarkIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.bookmarkIcon.setVisibility(View.GONE);
                }
            }
        }
        if (refresh && (this.percentText != null))
        {
            updateProgress(2);
        }
    }

    /**
     * Runs on every user action: it cancels the dim timer and posts 4096 (as arg2) to the handler.
     */
    private void resetCountdown()
    {
        // The handler's 4096 case then reads the screen mode again and, for modes 1 and 2, starts
        // a new timer, so each user action restarts the full 3 or 5 minute wait.
        setScreenTimeout(false);
        Message msg = this.uiHandler.obtainMessage();
        msg.arg2 = 4096;
        this.uiHandler.sendMessage(msg);
        Log.e("startCountTime", "----startCountTime----");
    }

    final void cancelScreenTimer()
    {
        setScreenTimeout(false);
    }

    /**
     * Brightness 0.0 is the lowest window brightness. It applies to this window only, and onResume
     * sets it back from originalBrightness.
     */
    final void dimScreen()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.screenBrightness = 0.0F;
        getWindow().setAttributes(lp);
    }

    // Switches to the night background between 19:00 and 7:00, else to the chosen day background
    private int autoSwitchByTime()
    {
        // style is one below the stored theme mode: current is themeMode minus 1, the night style
        // is 4 (theme mode 5), and the starting value 2 (theme mode 3) is used by day when the
        // stored theme was the night one.
        int style = 2;
        int current = SystemInfo.readPageParam.themeMode - 1;
        Calendar calendar = new GregorianCalendar();
        // Only the value "24" in the system setting chooses the 24-hour branch; a missing setting
        // or any other value uses the 12-hour fields.
        String timeFormat = Settings.System.getString(getContentResolver(), "time_12_24");

        if ((timeFormat != null) && (timeFormat.equals("24")))
        {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            DebugLog.log("24小时制");
            DebugLog.log("当前时间: " + hour);
            // At 21:00, style is 4, so theme mode 5 is applied and returned. At 10:00 with a
            // stored theme mode of 2, current is 1, so theme mode 2 is kept.
            if ((hour >= 19) || (hour < 7))
            {
                style = 4;
            }
            else if (current != 4)
            {
                style = current;
            }
        }
        else
        {
            Calendar now = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR);

            DebugLog.log("12小时制");
            DebugLog.log("当前时间: " + hour);
            // Calendar.HOUR runs from 0 to 11, so night is AM hours below 7 (midnight to 6:59) and
            // PM hours of 7 or more (19:00 onward), the same span as the 24-hour branch.
            if (now.get(Calendar.AM_PM) == Calendar.AM)
            {
                DebugLog.log("上午");
                if (hour < 7)
                {
                    style = 4;
                }
                else if (current != 4)
                {
                    style = current;
                }
            }
            else
            {
                DebugLog.log("下午");
                if (hour >= 7)
                {
                    style = 4;
                }
                else if (current != 4)
                {
                    style = current;
                }
            }
        }
        // Applied without saving; the caller writes the returned value into
        // SystemInfo.readPageParam.themeMode.
        changeBackground(style + 1, false);
        style++;

        return style;
    }

    /**
     * Puts the position at the chapter start with loadMode 1, so a load that finishes afterward is
     * handled as a fresh open, and drops any saved progress offset.
     */
    private void resetPageState()
    {
        this.pageIndex = 0;
        this.sectionIndex = 0;
        this.loadMode = 1;
        this.savedPageOffset = -1;
    }

    /**
     * Turns back one page inside curPageList only. It returns 0 on the first page, which makes
     * onScroll go on to prevSegment. The views shift toward the next slot, and the new previous
     * page comes from this list or from the last page of the previous list.
     */
    private int prevPage()
    {
        int ret = 1;

        resetCountdown();
        if (this.pageIndex > 0)
        {
            this.pageIndex--;
            this.nextPageView.setPage(this.curPageView.getPage());
            this.curPageView.setPage(this.prevPageView.getPage());
            if (this.pageIndex > 0)
            {
                this.prevPageView.setPage(this.curPageList.getPage(this.pageIndex - 1));
            }
            else if ((this.prevPageList != null) && (this.prevPageList.pageCount() > 0))
            {
                this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
            }
            else
            {
                this.prevPageView.setPage(null);
            }
            this.curPageView.invalidate();
            this.pagesScroll.scrollToScreen(1, 0);
        }
        else
        {
            ret = 0;
        }

        return ret;
    }

    /**
     * Turns forward one page inside curPageList only, returning 0 on the last page so onScroll
     * tries nextSegment. With an empty list the bound is -1, so it returns 0 too.
     */
    private int nextPage()
    {
        int ret = 1;

        resetCountdown();
        if (this.pageIndex < this.curPageList.pageCount() - 1)
        {
            this.pageIndex++;
            this.prevPageView.setPage(this.curPageView.getPage());
            this.curPageView.setPage(this.nextPageView.getPage());
            if (this.pageIndex < this.curPageList.pageCount() - 1)
            {
                this.nextPageView.setPage(this.curPageList.getPage(this.pageIndex + 1));
            }
            else if ((this.nextPageList != null) && (this.nextPageList.pageCount() > 0))
            {
                this.nextPageView.setPage(this.nextPageList.getPage(0));
            }
            else
            {
                this.nextPageView.setPage(null);
            }
            this.curPageView.invalidate();
            this.prevPageView.invalidate();
            this.nextPageView.invalidate();
            this.pagesScroll.scrollToScreen(1, 0);
        }
        else
        {
            ret = 0;
        }

        return ret;
    }

    /**
     * Moves to the last page of the previous segment in the same chapter. It returns 0 only at
     * segment 0, which lets callers move to the previous chapter. When the file is missing or
     * parses to no pages, it returns 1 and nothing moves.
     */
    private int prevSegment()
    {
        int ret = 1;

        resetCountdown();
        if (this.sectionIndex > 0)
        {
            if (chapterFileExists(this.curChapter, this.sectionIndex - 1))
            {
                boolean loaded;

                // An empty previous view means the previous list was not filled, so the segment is
                // parsed now. Otherwise the prepared list and page are used.
                if (this.prevPageView.getPage() == null)
                {
                    loadPageContent(this.curChapter, this.sectionIndex - 1, this.prevPageList, null);
                    if (this.prevPageList.pageCount() > 0)
                    {
                        this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
                        loaded = true;
                    }
                    else
                    {
                        loaded = false;
                    }
                }
                else
                {
                    loaded = true;
                }
                if (loaded)
                {
                    this.nextPageList = this.curPageList;
                    this.curPageList = this.prevPageList;
                    this.prevPageList = newPageList();
                    if (this.prevPageList != null)
                    {
                        // The fresh previous list gets the segment two back, or the last segment
                        // of the previous chapter when the move lands on segment 0.
                        if (this.sectionIndex > 1)
                        {
                            loadPageContent(this.curChapter, this.sectionIndex - 2, this.prevPageList, null);
                        }
                        else if (this.curChapter.prev != null)
                        {
                            loadPageContent(this.curChapter.prev, this.curChapter.prev.segmentCount - 1, this.prevPageList, null);
                        }
                    }
                    this.nextPageView.setPage(this.curPageView.getPage());
                    this.curPageView.setPage(this.prevPageView.getPage());
                    if (this.curPageList.pageCount() > 1)
                    {
                        this.prevPageView.setPage(this.curPageList.getPage(this.curPageList.pageCount() - 2));
                    }
                    else if ((this.prevPageList != null) && (this.prevPageList.pageCount() > 0))
                    {
                        this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
                    }
                    else
                    {
                        this.prevPageView.setPage(null);
                    }
                    this.prevPageView.invalidate();
                    this.curPageView.invalidate();
                    this.nextPageView.invalidate();
                    this.pagesScroll.scrollToScreen(1, 0);
                    // The move lands on the last page of the segment before, so pageIndex is its
                    // last index.
                    this.pageIndex = this.curPageList.pageCount() - 1;
                    this.sectionIndex--;
                }
            }
        }
        else
        {
            ret = 0;
        }

        return ret;
    }

    /**
     * Moves to the first page of the next segment in the same chapter. It returns 0 only on the
     * chapter's last segment, which lets callers open the next chapter; a missing or empty file
     * returns 1 with no move.
     */
    private int nextSegment()
    {
        int ret = 1;

        resetCountdown();
        if (this.sectionIndex < this.curChapter.segmentCount - 1)
        {
            if (chapterFileExists(this.curChapter, this.sectionIndex + 1))
            {
                boolean loaded;

                if (this.nextPageView.getPage() == null)
                {
                    loadPageContent(this.curChapter, this.sectionIndex + 1, this.nextPageList, null);
                    if (this.nextPageList.pageCount() > 0)
                    {
                        this.nextPageView.setPage(this.nextPageList.getPage(0));
                        loaded = true;
                    }
                    else
                    {
                        loaded = false;
                    }
                }
                else
                {
                    loaded = true;
                }
                if (loaded)
                {
                    this.prevPageList = this.curPageList;
                    this.curPageList = this.nextPageList;
                    this.nextPageList = newPageList();
                    if (this.nextPageList != null)
                    {
                        // With 4 segments and the reader on segment 1, the move goes to 2 and this
                        // loads 3. From segment 2, the test fails and the next chapter's first
                        // segment is loaded instead.
                        if (this.sectionIndex < this.curChapter.segmentCount - 2)
                        {
                            loadPageContent(this.curChapter, this.sectionIndex + 2, this.nextPageList, null);
                        }
                        else if (this.curChapter.next != null)
                        {
                            loadPageContent(this.curChapter.next, 0, this.nextPageList, null);
                        }
                    }
                    this.prevPageView.setPage(this.curPageView.getPage());
                    this.curPageView.setPage(this.nextPageView.getPage());
                    if (this.curPageList.pageCount() > 1)
                    {
                        this.nextPageView.setPage(this.curPageList.getPage(1));
                    }
                    else if ((this.nextPageList != null) && (this.nextPageList.pageCount() > 0))
                    {
                        this.nextPageView.setPage(this.nextPageList.getPage(0));
                    }
                    else
                    {
                        this.nextPageView.setPage(null);
                    }
                    this.pagesScroll.scrollToScreen(1, 0);
                    this.pageIndex = 0;
                    this.sectionIndex++;
                }
            }
        }
        else
        {
            ret = 0;
        }

        return ret;
    }

    /**
     * Returns true when curChapterId is at or after feeChapterId, and the caller must then stop
     * the move. Without a login it shows the login screen. With a login it asks the loader for the
     * chapter by its number in the catalog rather than by its id, and makes no request when that
     * number is not positive. With feeChapterId empty it returns false.
     */
    private boolean checkFeeChapter()
    {
        boolean blocked = true;

        if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && ((this.curChapterId.length() > this.feeChapterId.length()) || ((this.curChapterId.length() == this.feeChapterId.length()) && (this.curChapterId.compareTo(this.feeChapterId) >= 0))))
        {
            if (!SystemInfo.isLogin())
            {
                exitState = -1;
                ObveLiaMainActivity.showLogin();
            }
            else
            {
                int chapterNumber = this.catalog.getChapterNumber(this.curChapterId);

                if (chapterNumber > 0)
                {
                    this.bookLoader.loadChapter(this.contentId, String.valueOf(chapterNumber), false, true, true);
                }
            }
        }
        else
        {
            blocked = false;
        }

        return blocked;
    }

    /**
     * Only for online books: when the next chapter's first segment is not on disk, the loader is
     * asked to fetch it in advance, so a later forward move can page from disk.
     */
    final void prefetchNextChapter()
    {
        if ((!this.isLocal) && (this.bookLoader != null) && (this.curChapter != null) && (this.curChapter.next != null) && (!chapterFileExists(this.curChapter.next, 0)))
        {
            String nextId = this.curChapter.next.id;

            this.bookLoader.prefetchChapter(this.contentId, nextId);
        }
    }

    /**
     * A new empty paginator laid out with the shared readerStyle; the rotation methods call this
     * for the slot that was emptied.
     */
    private TextPaginator newPageList()
    {
        TextPaginator pageList = new TextPaginator(this.readerStyle);

        if (pageList != null)
        {
            pageList.reset();
        }

        return pageList;
    }

    // Lays the loaded pages out again (after a font size change) and keeps the reading position
    private int relayoutPages()
    {
        if ((this.prevPageList != null) && (this.prevPageList.path != null))
        {
            // Passing a null chapter makes loadPageContent parse the stored path directly, so
            // these lists are rebuilt under the new font without any catalog lookup.
            loadPageContent(null, 0, this.prevPageList, this.prevPageList.path);
        }
        if ((this.nextPageList != null) && (this.nextPageList.path != null))
        {
            loadPageContent(null, 0, this.nextPageList, this.nextPageList.path);
        }
        if (this.curPageList != null)
        {
            // Counts the characters before the current page under the old layout, parses the file
            // again, then picks the first new page whose running total passes that count, which is
            // the page holding the old page's first character. Old pages of 400 and 400 with
            // pageIndex 2 give 800; new pages of 500 reach 1000 at page 1, so pageIndex becomes 1.
            int charsBefore = 0;

            for (int i = 0; i < this.pageIndex; i++)
            {
                Vector line = this.curPageList.getPage(i);

                if (line != null)
                {
                    for (int j = 0; j < line.size(); j++)
                    {
                        String str = ((ReadTextLine)line.get(j)).mString;

                        if (str != null)
                        {
                            charsBefore += str.length();
                        }
                    }
                }
            }
            loadPageContent(null, 0, this.curPageList, this.curPageList.path);
            int charSum = 0;

            for (int i = 0; i < this.curPageList.pageCount(); i++)
            {
                Vector line = this.curPageList.getPage(i);

                if (line != null)
                {
                    for (int j = 0; j < line.size(); j++)
                    {
                        String str = ((ReadTextLine)line.get(j)).mString;

                        if (str != null)
                        {
                            charSum += str.length();
                        }
                    }
                    if (charSum > charsBefore)
                    {
                        this.pageIndex = i;
                        break;
                    }
                }
            }
            // After the new pageIndex is chosen, the neighbors are filled the same way as in
            // paging: from this list first, then from the edge pages of the other two lists.
            this.curPageView.setPage(this.curPageList.getPage(this.pageIndex));
            if (this.pageIndex > 0)
            {
                this.prevPageView.setPage(this.curPageList.getPage(this.pageIndex - 1));
            }
            else if ((this.prevPageList != null) && (this.prevPageList.pageCount() > 0))
            {
                this.prevPageView.setPage(this.prevPageList.getPage(this.prevPageList.pageCount() - 1));
            }
            else
            {
                this.prevPageView.setPage(null);
            }
            if (this.pageIndex < this.curPageList.pageCount() - 1)
            {
                this.nextPageView.setPage(this.curPageList.getPage(this.pageIndex + 1));
                return 0;
            }
            if ((this.nextPageList != null) && (this.nextPageList.pageCount() > 0))
            {
                this.nextPageView.setPage(this.nextPageList.getPage(0));
                return 0;
            }
            this.nextPageView.setPage(null);
            return 0;
        }

        return 0;
    }

    // Character offset of the current page start within the current chapter
    private int getCharOffset()
    {
        // Adds the stored lengths of earlier segments and then the text on earlier pages of this
        // one. Segments of 3000 and 2000 characters, with sectionIndex 2 and two earlier pages of
        // 400 and 350, give 5750. Segment.length and page text must count the same units for
        // bookmarks and progress to line up.
        int offset = 0;

        for (int i = 0; i < this.sectionIndex; i++)
        {
            offset += ((Segment)this.curChapter.segments.get(i)).length;
        }
        for (int i = 0; i < this.pageIndex; i++)
        {
            Vector line = this.curPageList.getPage(i);

            if (line != null)
            {
                for (int j = 0; j < line.size(); j++)
                {
                    String str = ((ReadTextLine)line.get(j)).mString;

                    if (str != null)
                    {
                        offset += str.length();
                    }
                }
            }
        }

        return offset;
    }

    /**
     * Saves only while a page is shown. It writes the chapter id, title and start-of-page offset
     * into the progress record as a system bookmark and stores it on the bookshelf.
     */
    private void saveReadingProgress()
    {
        if ((this.progressRecord != null) && (this.curPageView != null) && (this.curPageView.hasPage()))
        {
            int offset = getCharOffset();

            this.progressRecord.setItemType(BookItemInfo.ITEMTYPE_SYSTEMBOOKMARK);
            this.progressRecord.setChapterIndex(this.curChapter.id);
            this.progressRecord.setChapterName(this.curChapter.title);
            this.progressRecord.setBookmarkOffset(offset);
            // The fee chapter id is kept in the record only for online books with a package name
            // and a fee threshold.
            if ((!this.isLocal) && (this.seebFileName != null) && (this.seebFileName.length() > 0) && (this.feeChapterId != null) && (this.feeChapterId.length() > 0))
            {
                this.progressRecord.setFeeChapterIndex(this.feeChapterId);
            }
            // For a serial book read at its latest chapter, that chapter is recorded as the
            // latest, the update type is removed, and the record is saved once with false before
            // the save with true that every call makes.
            if ((this.progressRecord.getIsSerial()) && (this.catalog.isLatestChapter(this.curChapter.id)))
            {
                this.progressRecord.setLatestChapterIndex(this.curChapter.id);
                if ((this.progressRecord.getItemType() & BookItemInfo.ITEMTYPE_UPDATE) != 0)
                {
                    this.progressRecord.cancelItemType(BookItemInfo.ITEMTYPE_UPDATE);
                }
                ObveLiaMainActivity.bookshelf.saveRecord(this.progressRecord, false);
            }
            ObveLiaMainActivity.bookshelf.saveRecord(this.progressRecord, true);
        }
    }

    /**
     * param chooses the action and option carries its value. The result is 1 when the action
     * changed something, which the menu can use to refresh. Every call restarts the dim countdown
     * first.
     */
    public int onMenuAction(int param, int option, int flags)
    {
        int ret = 0;

        resetCountdown();
        switch (param)
        {
            case 1:
                clearSavedOffset();
                // Option 1 lowers the font by 5 and option 2 raises it by 5, within 15 to 55: a
                // size of 20 may drop to 15, but 15 stays. The style is saved and the shared
                // layout flag is raised before relayoutPages builds the pages again.
                if (option == 1)
                {
                    if (this.readerStyle.fontSize > 15)
                    {
                        this.readerStyle.setFontSize(this.readerStyle.fontSize - 5);
                        PageStyle.save(this.readerStyle, this);
                        ReadTextDefine.INIT_LAYOUTPARAM = true;
                        relayoutPages();
                        this.curPageView.invalidate();
                        ret = 1;
                    }
                }
                else if (option == 2)
                {
                    if (this.readerStyle.fontSize < 55)
                    {
                        this.readerStyle.setFontSize(this.readerStyle.fontSize + 5);
                        PageStyle.save(this.readerStyle, this);
                        ReadTextDefine.INIT_LAYOUTPARAM = true;
                        relayoutPages();
                        this.curPageView.invalidate();
                        ret = 1;
                    }
                }
                break;
            case 2:
                this.catalogPanel.setCurrentChapterId(this.curChapter.id);
                this.catalogPanel.setFeeChapterId(this.feeChapterId);
                showCatalog(true);
                this.catalogPanel.show();
                ret = 1;
                break;
            case 3:
                // option is an alpha from 0 to 255, shifted into the top byte of an ARGB color
                // with black RGB. An option of 128 gives 0x80000000, a half-transparent black
                // overlay over the page.
                if (this.readerStyle.backgroundAlpha != option)
                {
                    this.readerStyle.backgroundAlpha = option;
                    PageStyle.save(this.readerStyle, this);
                    if (this.colorOverlay != null)
                    {
                        int alpha = this.readerStyle.backgroundAlpha << 24;
                        this.colorOverlay.setBackgroundColor(alpha);
                    }
                    ret = 1;
                }
                break;
            case 4:
                // -1 opens the next chapter from its start and -2 the previous chapter from its
                // start, each closing the menu on success. Any other option is a character offset
                // in the current chapter, which showChapter resolves through the catalog to a
                // segment and page.
                if (option == -1)
                {
                    clearSavedOffset();
                    if (openNextChapter(true, true) != 0)
                    {
                        showMenu(false);
                        this.curPageView.invalidate();
                        ret = 1;
                    }
                }
                else if (option == -2)
                {
                    clearSavedOffset();
                    if (openPrevChapter(true, true) != 0)
                    {
                        showMenu(false);
                        this.curPageView.invalidate();
                        ret = 1;
                    }
                }
                else
                {
                    this.startPosition = option;
                    this.pageIndex = 0;
                    showChapter(null, true);
                    this.curPageView.invalidate();
                    ret = 1;
                }
                break;
            case 5:
                ret = changeBackground(option, true);
                break;
            case 6:
                // Adds or removes the bookmark on the current page through toggleBookmark, which
                // returns the new id, or null after removal. The summed chapter length is passed
                // only when adding; removal passes 0.
                if (SystemInfo.isLogin())
                {
                    if ((this.bookmarkManager != null) && (this.curPageView != null) && (this.curPageView.hasPage()))
                    {
                        int offset = getCharOffset();
                        int chapterLength;

                        if ((this.bookmarkId == null) && (this.curChapter.segments != null))
                        {
                            chapterLength = 0;
                            for (int k = 0; k < this.curChapter.segments.size(); k++)
                            {
                                chapterLength += ((Segment)this.curChapter.segments.get(k)).length;
                            }
                        }
                        else
                        {
                            chapterLength = 0;
                        }
                        this.bookmarkId = this.bookmarkManager.toggleBookmark(this.curChapter.title, this.curChapter.id, offset, this.bookmarkId, chapterLength);
                        if (this.bookmarkId != null)
                        {
                            if (this.bookmarkIcon != null)
                            {
                                this.bookmarkIcon.setVisibility(View.VISIBLE);
                            }
                            this.bottomMenu.setBookmarked(true);
                            Toast.makeText(instance, "添加书签成功", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (this.bookmarkIcon != null)
                            {
                                this.bookmarkIcon.setVisibility(View.GONE);
                            }
                            this.bottomMenu.setBookmarked(false);
                            Toast.makeText(instance, "删除书签成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    ObveLiaMainActivity.showLogin();
                }
                ret = 1;
                break;
            case 7:
                Toast.makeText(context, "评论即将到来！", Toast.LENGTH_SHORT).show();
                break;
            case 8:
                showMenu(false);
                break;
            case 9:
                // Opens the settings screen, then closes the menu so it is not left open when the
                // reader comes back.
                startActivity((new Intent(instance, ObveLiaMoreSettingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .setAction("android.intent.action.VIEW"));
                showMenu(false);
                break;
            default:
                break;
        }

        return ret;
    }

    @Override
    public void onPageHold()
    {
    }

    /**
     * The value replaces the computed progress offset in updateProgress until clearSavedOffset
     * runs, which happens when a page turn starts, on font changes and on menu chapter jumps.
     */
    public void setSavedPageOffset(int savedPageOffset)
    {
        this.savedPageOffset = savedPageOffset;
    }

    /**
     * BookLoader's result callback. Nothing happens when cancelled is true. Events 129 and 138
     * finish a chapter load, and 905 and 906 arrive with a loaded catalog. Either path carries out
     * the move named by loadMode and then posts a message with arg2 1 so uiHandler refreshes the
     * screen.
     */
    @Override
    public void onBookLoaded(int event, int result, Catalog loadedCatalog, int orderState, boolean cancelled)
    {
        if (!cancelled)
        {
            if (result != 0)
            {
                switch (event)
                {
                    case 129:
                    case 138:
                    {
                        boolean justOrdered;

                        // The first load that reports an order state above 0 for an unordered book
                        // marks it ordered, saves that in the progress record, and is then treated
                        // as result 2.
                        if ((!this.isOrdered) && (orderState > 0))
                        {
                            if (this.progressRecord != null)
                            {
                                this.progressRecord.setIsOrdered(true);
                                saveReadingProgress();
                            }
                            this.isOrdered = true;
                            justOrdered = true;
                            result = 2;
                        }
                        else
                        {
                            justOrdered = false;
                        }
                        // Result 1 asks the loader to retry the current chapter and returns at
                        // once, skipping the finish check and the clearing of curChapterId below.
                        if (result == 1)
                        {
                            if (this.bookLoader != null)
                            {
                                this.bookLoader.retryChapter(this.curChapterId, true);
                            }
                            return;
                        }
                        switch (this.loadMode)
                        {
                            case 0:
                                openPrevChapter(false, false);
                                break;
                            case 1:
                            {
                                Catalog current = this.catalog;

                                if (!justOrdered)
                                {
                                    // Results 2 and 4 load the catalog again from the loader's
                                    // path and turn a numeric feeChapterId into that chapter's id,
                                    // which needs feeChapterId to be a number.
                                    if ((result == 2) || (result == 4))
                                    {
                                        current.load(this.bookLoader.getCatalogPath());
                                        if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && (this.seebFileName != null) && (this.seebFileName.length() > 0))
                                        {
                                            Chapter feeChapterItem = current.getChapterAt(Integer.parseInt(this.feeChapterId));

                                            if (feeChapterItem != null)
                                            {
                                                this.feeChapterId = feeChapterItem.id;
                                            }
                                        }
                                    }
                                    // bookDir is taken from the loader when empty and extended
                                    // with the first part of the catalog's content root; indexOf
                                    // from 1 skips a leading slash. "/OEBPS/Text" appends
                                    // "/OEBPS", and a root with no second slash is appended whole.
                                    if ((this.bookDir == null) || (this.bookDir.length() == 0))
                                    {
                                        this.bookDir = this.bookLoader.getBookDir();
                                        if ((current != null) && (current.contentRoot != null))
                                        {
                                            int index = current.contentRoot.indexOf("/", 1);
                                            if (index == -1)
                                            {
                                                this.bookDir += current.contentRoot;
                                            }
                                            else
                                            {
                                                this.bookDir += current.contentRoot.substring(0, index);
                                            }
                                        }
                                    }
                                }
                                resetPageState();
                                this.curChapter = preloadedChapter;
                                showChapter(null, false);
                                if (this.catalogPanel != null)
                                {
                                    this.catalogPanel.setCatalog(current, this.curChapterId);
                                    this.catalogPanel.setBookDir(this.bookDir);
                                    this.catalogPanel.setFeeChapterId(this.feeChapterId);
                                }
                                break;
                            }
                            case 2:
                                openNextChapter(false, false);
                                break;
                            case 3:
                                openPrevChapter(false, true);
                                break;
                            case 4:
                                openNextChapter(false, true);
                                break;
                            default:
                                break;
                        }
                        // The message carries the result in arg1. obj is set only for an open,
                        // which makes the handler also close the catalog and the menu.
                        if (this.curChapter != null)
                        {
                            Message msg = this.uiHandler.obtainMessage();
                            msg.arg1 = result;
                            msg.arg2 = 1;
                            if (this.loadMode == 1)
                            {
                                msg.obj = "1";
                            }
                            this.uiHandler.sendMessage(msg);
                        }
                        break;
                    }
                    case 905:
                    case 906:
                        // Catalog events are used only when the catalog has chapters and either an
                        // open is pending or a chapter id is waiting.
                        if ((loadedCatalog != null) && (loadedCatalog.chapters != null) && (loadedCatalog.chapters.size() > 0) && ((this.loadMode == 1) || (this.curChapterId != null)))
                        {
                            switch (this.loadMode)
                            {
                                case 0:
                                    openPrevChapter(false, false);
                                    break;
                                case 1:
                                    // The new catalog replaces the current one and bookDir is
                                    // rebuilt from the loader with the content root appended, the
                                    // same way as in the chapter-load branch.
                                    this.catalog = loadedCatalog;
                                    this.bookDir = this.bookLoader.getBookDir();
                                    if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && (this.seebFileName != null) && (this.seebFileName.length() > 0))
                                    {
                                        Chapter feeChapterItem = loadedCatalog.getChapterAt(Integer.parseInt(this.feeChapterId));

                                        if (feeChapterItem != null)
                                        {
                                            this.feeChapterId = feeChapterItem.id;
                                        }
                                    }
                                    if (loadedCatalog.contentRoot != null)
                                    {
                                        int index = loadedCatalog.contentRoot.indexOf("/", 1);
                                        if (index == -1)
                                        {
                                            this.bookDir += loadedCatalog.contentRoot;
                                        }
                                        else
                                        {
                                            this.bookDir += loadedCatalog.contentRoot.substring(0, index);
                                        }
                                    }
                                    resetPageState();
                                    this.curChapter = preloadedChapter;
                                    showChapter(null, false);
                                    if (this.catalogPanel != null)
                                    {
                                        this.catalogPanel.setCatalog(loadedCatalog, this.curChapterId);
                                        this.catalogPanel.setBookDir(this.bookDir);
                                        this.catalogPanel.setFeeChapterId(this.feeChapterId);
                                    }
                                    break;
                                case 2:
                                    openNextChapter(false, false);
                                    break;
                                case 3:
                                    openPrevChapter(false, true);
                                    break;
                                case 4:
                                    openNextChapter(false, true);
                                    break;
                                default:
                                    break;
                            }
                            Message msg = this.uiHandler.obtainMessage();
                            msg.arg1 = result;
                            msg.arg2 = 1;
                            if (this.loadMode == 1)
                            {
                                msg.obj = "1";
                            }
                            this.uiHandler.sendMessage(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
            // After any callback that was not cancelled and not a retry, a reader with no page to
            // show cancels the loader and closes.
            if ((this.curPageView == null) || (!this.curPageView.hasPage()))
            {
                if (this.bookLoader != null)
                {
                    this.bookLoader.cancel();
                }
                finish();
            }
            // The pending chapter id and the preloaded chapter are used once per callback and are
            // then cleared.
            this.curChapterId = null;
            preloadedChapter = null;
        }
    }

    /**
     * EScroll_Prev and EScroll_Next only record the direction. EScroll_End refreshes the bookmark
     * icon and progress. Any other state commits the recorded move: page first, then segment, then
     * chapter.
     */
    @Override
    public void onScroll(int id, ScrollType state)
    {
        switch (state)
        {
            case EScroll_Prev:
            case EScroll_Next:
                clearSavedOffset();
                this.scrollState = state;
                break;
            case EScroll_End:
                if ((this.curPageView != null) && (this.curPageView.hasPage()))
                {
                    updateBookmarkIcon(true);
                }
                break;
            default:
                // A commit arriving less than 500 ms after the last one is dropped and scrollState
                // is kept: with two commits 300 ms apart, only the first turns a page.
                if (System.currentTimeMillis() - this.lastScrollTime < this.scrollDelayMs)
                {
                    break;
                }
                this.lastScrollTime = System.currentTimeMillis();
                switch (this.scrollState)
                {
                    case EScroll_Prev:
                        if ((prevPage() == 0) && (prevSegment() == 0))
                        {
                            openPrevChapter(true, false);
                        }
                        break;
                    case EScroll_Next:
                        if ((nextPage() == 0) && (nextSegment() == 0))
                        {
                            openNextChapter(true, false);
                        }
                        break;
                    default:
                        break;
                }
                this.curPageView.invalidate();
                this.scrollState = ScrollType.EScroll_None;
                break;
        }
    }

    @Override
    public void onBatteryChanged(CommonBroadcastReceiver receiver, Intent intent)
    {
        // The fill width is the level share of the icon width minus 4 pixels for the terminal and
        // 4 for the border insets. A 40-pixel icon at level 50 of 100 gives 50 times 32 divided by
        // 100, which is 16 pixels. A missing scale extra is taken as 100.
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);

        if (this.batteryView != null)
        {
            Integer statusSize = Integer.valueOf(level * (this.batteryView.getLayoutParams().width - 4 - 4) / scale);

            this.batteryView.setDrawObject(statusSize);
            this.batteryView.invalidate();
        }
    }

    /**
     * Draws the outline from x 0 to width minus 4, a terminal 4 pixels wide on the right spanning
     * the middle half of the height, and a fill starting 2 pixels inside the outline. A null
     * status falls back to the last value stored by onBatteryChanged.
     */
    @Override
    public void drawBatteryIcon(DrawView batteryView, Canvas canvas, Paint paint, Object status)
    {
        Object statusObj;

        if (status != null)
        {
            statusObj = status;
        }
        else
        {
            statusObj = this.batteryView.getDrawObject();
        }
        if (statusObj != null)
        {
            Integer body = (Integer)statusObj;
            ViewGroup.LayoutParams layParams = this.batteryView.getLayoutParams();
            int width = layParams.width;
            int height = layParams.height;
            int bX = width - 4;
            int bY = 0;
            int bWidth = 4;
            int bHeight = height / 4;

            paint.setColor(this.readerStyle.getTextColor().intValue());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0.0F, 0.0F, bX, height, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(bX, bY + bHeight, bX + bWidth, bY + height - bHeight, paint);
            paint.setColor(this.readerStyle.getTextColor().intValue());
            // The fill can be at most width minus 8 wide, so it ends no further right than width
            // minus 6, 2 pixels inside the outline's right edge at width minus 4.
            canvas.drawRect(2.0F, 2.0F, body.intValue() + 2, height - 2, paint);
        }
    }

    /**
     * Opens a chapter chosen from the catalog or a bookmark. A null chapter id only closes the
     * panels, which is how the back key closes them; a null file does nothing. With isRestore the
     * chapter opens at selectedOffset through the catalog; otherwise the given file opens at its
     * start.
     */
    public void openChapter(Chapter menuData, String selectedFile, String selectedChapterId, String selectedTitle, int selectedOffset, boolean isRestore)
    {
        if (selectedChapterId == null)
        {
            showCatalog(false);
            showMenu(false);
        }
        else if (selectedFile != null)
        {
            boolean contentReady;

            // A local book is treated as present, while an online chapter is ready only when its
            // file exists.
            if (!this.isLocal)
            {
                File testFile = new File(selectedFile);

                contentReady = testFile.exists();
            }
            else
            {
                contentReady = true;
            }
            if (isRestore)
            {
                // openedFilePath is set to null so showChapter finds the segment for startPosition
                // through the catalog, and the preloaded chapter is dropped so curChapter is found
                // from curChapterId.
                this.openedFilePath = null;
                this.curChapterId = selectedChapterId;
                this.startPosition = selectedOffset;
                preloadedChapter = null;
            }
            else
            {
                this.openedFilePath = selectedFile;
                this.curChapterId = selectedChapterId;
                this.startPosition = 0;
            }
            if (contentReady)
            {
                if ((!this.isLocal) && (this.bookLoader != null))
                {
                    loadPendingFromOpen = true;
                    loadNextPending = false;
                    loadPrevPending = false;
                    if (!this.bookLoader.checkChapterAccess(this.contentId, this.curChapterId, resumeToken))
                    {
                        return;
                    }
                }
                boolean feeBlocked;

                // An unordered book goes through checkFeeChapter with loadMode 1, so a load
                // started there shows the chapter as a fresh open. When the chapter is free,
                // loadMode becomes -1 because nothing is pending.
                if (!this.isOrdered)
                {
                    feeBlocked = true;
                }
                else
                {
                    feeBlocked = false;
                }
                if (feeBlocked)
                {
                    this.loadMode = 1;
                    feeBlocked = checkFeeChapter();
                    if (!feeBlocked)
                    {
                        this.loadMode = -1;
                    }
                }
                if (!feeBlocked)
                {
                    showCatalog(false);
                    showMenu(false);
                    this.curChapter = preloadedChapter;
                    preloadedChapter = null;
                    resetPageState();
                    showChapter(this.openedFilePath, true);
                    this.titleView.setText(selectedTitle);
                    this.curPageView.invalidate();
                    prefetchNextChapter();
                }
            }
            else
            {
                // The chapter is not on disk: the loader gets the chapter id and, when the menu
                // data is given, its index, then loads it, and onBookLoaded shows it with loadMode
                // 1.
                this.loadMode = 1;
                if (this.curChapterId != null)
                {
                    this.bookLoader.setChapterId(this.curChapterId);
                }
                if (menuData != null)
                {
                    this.bookLoader.setChapterIndex("" + menuData.index);
                }
                this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, true, true);
            }
        }
    }

    /**
     * Asked before a swipe. It returns true only when the neighbor view already holds a page.
     * Otherwise it posts a notice at the very start or end of the book, or moves through
     * prevSegment, nextSegment or the chapter methods right here, and returns false.
     */
    @Override
    public boolean canScroll(ScrollType state)
    {
        boolean available = false;

        if ((this.curChapter != null) && (this.curPageList != null))
        {
            switch (state)
            {
                case EScroll_Prev:
                {
                    boolean isFirstChapter = false;

                    // At the first page of the first segment of the first chapter, message arg2 3
                    // shows a notice string as a toast and no move is tried.
                    if ((this.curChapter.prev == null) && (this.sectionIndex == 0) && (this.pageIndex == 0))
                    {
                        Message msg = this.uiHandler.obtainMessage();
                        msg.obj = "已是第一章";
                        msg.arg2 = 3;
                        this.uiHandler.sendMessage(msg);
                        isFirstChapter = true;
                    }
                    if ((!isFirstChapter) && (this.prevPageView != null))
                    {
                        if (this.prevPageView.hasPage())
                        {
                            available = true;
                        }
                        else if ((prevSegment() == 0) && (this.loadMode != -1) && (openPrevChapter(true, false) != 0) && (this.loadMode != 0))
                        {
                            this.curPageView.invalidate();
                        }
                    }
                    break;
                }
                case EScroll_Next:
                {
                    boolean isLastChapter = false;

                    // The end of the book needs all three: no next chapter, the last segment and
                    // the last page.
                    if ((this.curChapter.next == null) && (this.sectionIndex == this.curChapter.segments.size() - 1))
                    {
                        int pageCount = this.curPageList.pageCount();

                        if (this.pageIndex == pageCount - 1)
                        {
                            Message msg = this.uiHandler.obtainMessage();
                            msg.obj = "已是最后一章";
                            msg.arg2 = 3;
                            this.uiHandler.sendMessage(msg);
                            isLastChapter = true;
                        }
                    }
                    if ((!isLastChapter) && (this.nextPageView != null))
                    {
                        if (this.nextPageView.hasPage())
                        {
                            available = true;
                        }
                        else if ((nextSegment() == 0) && (this.loadMode != 2) && (openNextChapter(true, false) != 0))
                        {
                            this.curPageView.invalidate();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        return available;
    }

    /**
     * Returns true for chapters before feeChapterId by the length-then-characters rule, or when
     * the id or the threshold is missing, but only when a package name or a threshold is set. With
     * feeChapterId "20", "9" is free while "20" and "100" are not. With both of them empty, the
     * result is false.
     */
    @Override
    public boolean isFreeChapter(String chapterId)
    {
        boolean ret = false;

        if (((this.seebFileName != null) && (this.seebFileName.length() != 0)) || ((this.feeChapterId != null) && (this.feeChapterId.length() != 0)))
        {
            if (chapterId == null)
            {
                chapterId = this.curChapterId;
            }
            if ((chapterId == null) || (this.feeChapterId == null) || (this.feeChapterId.length() <= 0) || (chapterId.length() < this.feeChapterId.length()) || ((chapterId.length() == this.feeChapterId.length()) && (chapterId.compareTo(this.feeChapterId) < 0)))
            {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void onPageTap()
    {
        showMenu(true);
    }

    public void clearSavedOffset()
    {
        this.savedPageOffset = -1;
    }

    public void clearCurrentBook()
    {
        session.resetBook(null, true);
    }

    public void closeReader()
    {
        finish();
    }

    /**
     * Builds the page area and status views, reads the book from the intent, picks how to open it
     * (online package, local packed book, or unpacked directory), and either shows the chapter at
     * once or leaves that to onBookLoaded when a load is needed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean needUpdateCatalog = false;

        super.onCreate(savedInstanceState);
        // Requested before setContentView, as it must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rootView = LayoutInflater.from(this).inflate(LayoutIds.readPage, null);
        setContentView(this.rootView);
        instance = this;
        // false keeps a returnMode of 2 and its resume token from the previous reader.
        resetReadState(false);
        // Read as 0 to 255 with 0 as the default. A value of 0 makes onResume leave the window
        // brightness alone.
        this.originalBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness", 0);
        this.wasResumed = false;
        this.titleBarHeight = (int)DimenIds.current.titleBarHeight;
        this.bottomBarHeight = (int)DimenIds.current.bottomBarHeight;
        this.pageWidth = PluginConstants.SCREEN_WIDTH;
        // The page area is the screen height plus the status bar height, minus the title and
        // bottom bars: 800 plus 25 minus 40 minus 30 gives 755.
        this.pageHeight = (PluginConstants.SCREEN_HEIGHT + PluginConstants.statusBarHeight - this.titleBarHeight - this.bottomBarHeight);
        this.titleView = ((TextView)findViewById(ResourceIds.chapterName));
        this.clockView = ((TextView)findViewById(ResourceIds.time));
        this.percentText = ((TextView)findViewById(ResourceIds.progress));
        this.batteryView = ((DrawView)findViewById(ResourceIds.battery));
        // readerStyle is the same object as SystemInfo.readPageParam, so the page size, margins
        // and views set on it here are shared with the paginators and page views built below.
        this.readerStyle = SystemInfo.readPageParam;
        if (this.readerStyle != null)
        {
            this.readerStyle.setTitleView(this.titleView);
            this.readerStyle.setTimeView(this.clockView);
            this.readerStyle.setProgressView(this.percentText);
            this.readerStyle.setBatteryView(this.batteryView);
            this.textColor = this.readerStyle.getTextColor();
            this.readerStyle.pageWidth = this.pageWidth;
            this.readerStyle.pageHeight = this.pageHeight;
            this.readerStyle.leftMargin = (int)DimenIds.current.leftMargin;
            this.readerStyle.rightMargin = (int)DimenIds.current.rightMargin;
            this.readerStyle.topMargin = (int)DimenIds.current.topMargin;
            this.readerStyle.bottomMargin = (int)DimenIds.current.bottomMargin;
            this.readerStyle.textSpacing = (int)DimenIds.current.textSpacing;
        }
        this.prevPageList = newPageList();
        this.curPageList = newPageList();
        this.nextPageList = newPageList();
        this.prevPageView = new SEEBPageView(this, this.readerStyle);
        this.curPageView = new SEEBPageView(this, this.readerStyle);
        this.nextPageView = new SEEBPageView(this, this.readerStyle);
        this.pagesScroll = new PagesScrollView(this);
        this.pagesScroll.setScrollListener(this);
        // The order of addView sets the screens: previous at 0, current at 1, next at 2.
        // setCurrentScreenIndex(1) starts on the current page.
        this.pagesScroll.addView(this.prevPageView);
        this.pagesScroll.addView(this.curPageView);
        this.pagesScroll.addView(this.nextPageView);
        this.pagesScroll.setCurrentScreenIndex(1);
        ViewGroup.LayoutParams layParams;
        if (this.titleView != null)
        {
            layParams = this.titleView.getLayoutParams();
            layParams.width = PluginConstants.SCREEN_WIDTH;
            layParams.height = this.titleBarHeight;
            this.titleView.setLayoutParams(layParams);
            this.titleView.setPadding((int)DimenIds.current.leftMargin, 0, 0, 0);
            this.titleView.setTextColor(this.textColor.intValue());
            this.titleView.setTextSize(DimenIds.current.titleTextSize);
        }
        LinearLayout bottomLayout = (LinearLayout)findViewById(ResourceIds.bottomBar);

        if (bottomLayout != null)
        {
            layParams = bottomLayout.getLayoutParams();
            layParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layParams.height = this.bottomBarHeight;
            bottomLayout.setLayoutParams(layParams);
            bottomLayout.setPadding(0, 2, 0, 2);
        }
        if (this.percentText != null)
        {
            layParams = this.percentText.getLayoutParams();
            layParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layParams.height = this.bottomBarHeight;
            this.percentText.setLayoutParams(layParams);
            this.percentText.setPadding(0, 0, (int)DimenIds.current.rightMargin, 0);
            this.percentText.setTextColor(this.textColor.intValue());
            this.percentText.setTextSize(DimenIds.current.bottomTextSize);
        }
        if (this.clockView != null)
        {
            layParams = this.clockView.getLayoutParams();
            layParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layParams.height = this.bottomBarHeight;
            this.clockView.setLayoutParams(layParams);
            this.clockView.setPadding((int)DimenIds.current.leftMargin, 0, (int)DimenIds.current.leftMargin, 0);
            this.clockView.setTextColor(this.textColor.intValue());
            this.clockView.setTextSize(DimenIds.current.bottomTextSize);
            // The clock shows the time at once, then the timer refreshes it every 30 seconds
            // through the handler.
            updateClock(true);
            setClockTimer(true);
        }
        if (this.batteryView != null)
        {
            this.batteryView.setDrawListener(this);
            layParams = this.batteryView.getLayoutParams();
            // Width is the battery area minus the left margin. Height is the bottom text size,
            // plus 4 pixels when that still fits inside the bottom bar.
            layParams.width = ((int)DimenIds.current.batteryAreaWidth - (int)DimenIds.current.leftMargin);
            layParams.height = (int)DimenIds.current.bottomTextSize;
            if (layParams.height + 4 < this.bottomBarHeight)
            {
                layParams.height += 4;
            }
            this.batteryView.setLayoutParams(layParams);
            // Battery broadcasts arrive through this receiver at onBatteryChanged; onDestroy
            // unregisters it.
            this.batteryReceiver = new CommonBroadcastReceiver(this, this, "android.intent.action.BATTERY_CHANGED");
        }
        LinearLayout mainLay = (LinearLayout)findViewById(ResourceIds.contentLayout);

        if (mainLay != null)
        {
            layParams = mainLay.getLayoutParams();
            layParams.width = this.pageWidth;
            layParams.height = this.pageHeight;
            mainLay.setLayoutParams(layParams);
            mainLay.addView(this.pagesScroll);
            this.colorOverlay = findViewById(ResourceIds.background);
            if (this.colorOverlay != null)
            {
                // Same overlay rule as the menu action: the saved alpha over black.
                int alpha = this.readerStyle.backgroundAlpha << 24;
                this.colorOverlay.setBackgroundColor(alpha);
            }
        }
        if (this.rootView != null)
        {
            Drawable bg = PageStyle.getBackgroundDrawable(this, this.readerStyle.themeMode);

            if (bg != null)
            {
                this.rootView.setBackgroundDrawable(bg);
            }
        }
        this.bookmarkIcon = ((ImageView)findViewById(ResourceIds.bookmarkIcon));
        if (this.bookmarkIcon != null)
        {
            this.bookmarkIcon.setVisibility(View.GONE);
        }
        // The intent must carry extras. Missing boolean keys read as false, so an intent without
        // "isOrdered" puts the book through the fee checks even though the constructor started it
        // as true.
        Bundle extras = getIntent().getExtras();

        this.isLocal = extras.getBoolean("isLocalFile");
        this.seebFileName = extras.getString("openedSeebFileName");
        this.openedFilePath = extras.getString("openedFileName");
        this.contentTitle = extras.getString("contentName");
        this.contentId = extras.getString("contentID");
        this.curChapterId = extras.getString("openedChapterID");
        this.initialChapterId = this.curChapterId;
        this.startPosition = extras.getInt("position");
        this.bookName = extras.getString("bookName");
        this.authorName = extras.getString("authorName");
        this.feeChapterId = extras.getString("feeChapterID");
        this.isSerial = extras.getBoolean("isSerial");
        this.isOrdered = extras.getBoolean("isOrdered");
        this.isCatalogView = extras.getBoolean("ISVIEW_CATALOG");
        if (session != null)
        {
            session.setCurrentBook(this.contentId, this.bookName);
            this.bookmarkManager = new BookmarkManager(this.contentTitle, this.contentId, session.getUserId());
        }
        this.isVipCached = SystemInfo.isLogin();
        this.uiHandler = new Handler()
        {
            // arg2: 1 = chapter loaded, 2 = clock tick, 3 = toast text, 4096 = screen-on setting
            @Override
            public void handleMessage(Message msg)
            {
                // Message 257 comes from postCloseScreen. It is checked by what, apart from the
                // arg2 switch.
                if (msg.what == 257)
                {
                    Log.e("handleMessage", "----closeScreen----");
                    ObveLiaBookRead.this.cancelScreenTimer();
                    ObveLiaBookRead.this.dimScreen();
                }
                switch (msg.arg2)
                {
                    case 2:
                        ObveLiaBookRead.this.updateClock(true);
                        break;
                    case 3:
                    {
                        String str = (String)msg.obj;
                        if (str != null)
                        {
                            // A single Toast is reused, so a new notice replaces the text of the
                            // shown one rather than queueing another toast.
                            if (ObveLiaBookRead.this.toast == null)
                            {
                                ObveLiaBookRead.this.toast = Toast.makeText(ObveLiaBookRead.instance, str, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                ObveLiaBookRead.this.toast.setText(str);
                                ObveLiaBookRead.this.toast.setDuration(Toast.LENGTH_SHORT);
                            }
                            ObveLiaBookRead.this.toast.show();
                        }
                        break;
                    }
                    case 4096:
                        // -1 lets the screen sleep. 1 and 2 keep it on and start the dim timer. 3 keeps
                        // it on without dimming.
                        switch (SystemInfo.readPageParam.screenOnMode)
                        {
                            case -1:
                                ObveLiaBookRead.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                break;
                            case 1:
                                ObveLiaBookRead.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                ObveLiaBookRead.this.setScreenTimeout(true);
                                break;
                            case 2:
                                ObveLiaBookRead.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                ObveLiaBookRead.this.setScreenTimeout(true);
                                break;
                            case 3:
                                ObveLiaBookRead.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // Posted by onBookLoaded with the load result in arg1. A non-zero result
                        // refreshes the title, bookmark icon, percentage and page, and starts a
                        // prefetch; a set obj, used for opens, also closes the catalog and the
                        // menu.
                        if (msg.arg1 != 0)
                        {
                            if (msg.obj != null)
                            {
                                ObveLiaBookRead.this.showCatalog(false);
                                ObveLiaBookRead.this.showMenu(false);
                            }
                            if ((ObveLiaBookRead.this.titleView != null) && (ObveLiaBookRead.this.curChapter.title != null))
                            {
                                ObveLiaBookRead.this.titleView.setText(ObveLiaBookRead.this.curChapter.title);
                            }
                            if (ObveLiaBookRead.this.bookmarkIcon != null)
                            {
                                if (ObveLiaBookRead.this.bookmarkId != null)
                                {
                                    ObveLiaBookRead.this.bookmarkIcon.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    ObveLiaBookRead.this.bookmarkIcon.setVisibility(View.GONE);
                                }
                            }
                            if (ObveLiaBookRead.this.percentText != null)
                            {
                                ObveLiaBookRead.this.updateProgress(2);
                            }
                            ObveLiaBookRead.this.curPageView.invalidate();
                            ObveLiaBookRead.this.prefetchNextChapter();
                        }
                        break;
                }
            }
        };
        // The shared record is taken once and the shared slot cleared, so a later reader does not
        // pick it up.
        this.progressRecord = sharedProgressRecord;
        sharedProgressRecord = null;
        String bookContentPath;
        boolean isAsyncOpen;
        int index;

        if ((this.seebFileName != null) && (this.seebFileName.length() > 0) && (this.openedFilePath != null))
        {
            if (this.seebFileName.regionMatches(true, 0, "http://", 0, 7))
            {
                this.isLocal = false;
                this.bookLoader = new BookLoader(this.seebFileName, this, this.curChapterId, this, sharedBookSource);
                if (sharedBookSource != null)
                {
                    // With no chapter id given, the loader's first chapter opens at position 0.
                    if ((this.curChapterId == null) || (this.curChapterId.length() == 0))
                    {
                        this.startPosition = 0;
                        Catalog sourceCatalog = this.bookLoader.getCatalog();

                        if (sourceCatalog != null)
                        {
                            this.curChapterId = sourceCatalog.getFirstChapterId();
                        }
                    }
                    bookContentPath = null;
                    isAsyncOpen = true;
                }
                else
                {
                    bookContentPath = null;
                    isAsyncOpen = false;
                }
            }
            else
            {
                // Only a ".seeb" file is handled as a packed book. Its directory is
                // the path without the extension. For "/sdcard/a.seeb" that is "/sdcard/a", and
                // the catalog path becomes "/sdcard/a/META-INF/book.ncx".
                index = this.openedFilePath.lastIndexOf('.');
                if ((index != -1) && (!this.openedFilePath.substring(index).equals(".seeb")))
                {
                    index = -1;
                }
                if (index != -1)
                {
                    File openedFile = new File(this.openedFilePath);

                    if ((openedFile != null) && (openedFile.exists()))
                    {
                        this.bookDir = this.openedFilePath.substring(0, index);
                        bookContentPath = this.bookDir + "/META-INF/book.ncx";
                        File checkNcxFile = new File(bookContentPath);

                        if (checkNcxFile != null)
                        {
                            // When the catalog file is missing, the package is unpacked. If
                            // unpacking fails or the catalog is still missing, bookContentPath
                            // becomes null and no catalog is loaded.
                            if (!checkNcxFile.exists())
                            {
                                SeebUnpacker unpacker = new SeebUnpacker();

                                if ((unpacker == null) || (unpacker.unpack(this.openedFilePath) != 1) || (!checkNcxFile.exists()))
                                {
                                    bookContentPath = null;
                                }
                            }
                            if (bookContentPath != null)
                            {
                                if (this.bookDir == null)
                                {
                                    index = bookContentPath.indexOf("META-INF", 0);
                                    if (index != -1)
                                    {
                                        this.bookDir = bookContentPath.substring(0, index - 1);
                                    }
                                }
                                if (this.bookDir != null)
                                {
                                    this.catalog = new Catalog();
                                    if (this.catalog != null)
                                    {
                                        this.catalog.load(bookContentPath);
                                        // The threshold arrives as a number and is turned into the
                                        // id of the chapter at that index; parseInt needs
                                        // feeChapterId to contain only digits.
                                        if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && (this.seebFileName != null) && (this.seebFileName.length() > 0))
                                        {
                                            Chapter chapter = this.catalog.getChapterAt(Integer.parseInt(this.feeChapterId));

                                            if (chapter != null)
                                            {
                                                this.feeChapterId = chapter.id;
                                            }
                                        }
                                        if (this.catalog.contentRoot != null)
                                        {
                                            index = this.catalog.contentRoot.indexOf("/", 1);
                                            if (index == -1)
                                            {
                                                this.bookDir += this.catalog.contentRoot;
                                            }
                                            else
                                            {
                                                this.bookDir += this.catalog.contentRoot.substring(0, index);
                                            }
                                        }
                                    }
                                }
                                // The path is dropped after the catalog is loaded, so showChapter
                                // finds the starting segment through the catalog.
                                bookContentPath = null;
                            }
                        }
                        else
                        {
                            bookContentPath = null;
                        }
                    }
                    else
                    {
                        bookContentPath = null;
                    }
                    isAsyncOpen = false;
                }
                else
                {
                    // Any other file is taken from an unpacked book: bookDir runs up to and
                    // including "OEBPS", and the file itself is shown. "/sdcard/b/OEBPS/c1.html"
                    // gives the directory "/sdcard/b/OEBPS". Without "OEBPS" in the path, nothing
                    // is opened.
                    this.catalog = sharedCatalog;
                    index = this.openedFilePath.indexOf("OEBPS", 0);
                    if (index != -1)
                    {
                        this.bookDir = this.openedFilePath.substring(0, index + "OEBPS".length());
                        bookContentPath = this.openedFilePath;
                    }
                    else
                    {
                        bookContentPath = null;
                    }
                    isAsyncOpen = false;
                }
            }
        }
        else
        {
            bookContentPath = null;
            isAsyncOpen = false;
        }
        // The shared catalog is consumed whether or not the branch above used it.
        sharedCatalog = null;
        if (preloadedChapter != null)
        {
            this.curChapter = preloadedChapter;
            preloadedChapter = null;
        }
        if ((this.seebFileName != null) && (this.seebFileName.length() != 0))
        {
            // For an asynchronous online open, an existing file is shown with the loader's catalog
            // and directory. Otherwise the chapter is loaded, through the fee rule, and display
            // waits for onBookLoaded.
            if (isAsyncOpen)
            {
                File dirFile = new File(this.openedFilePath);

                if ((dirFile != null) && (dirFile.exists()))
                {
                    bookContentPath = this.openedFilePath;
                    this.catalog = this.bookLoader.getCatalog();
                    this.bookDir = this.bookLoader.getBookDir();
                    if ((this.catalog != null) && (this.catalog.contentRoot != null))
                    {
                        index = this.catalog.contentRoot.indexOf("/", 1);
                        if (index == -1)
                        {
                            this.bookDir += this.catalog.contentRoot;
                        }
                        else
                        {
                            this.bookDir += this.catalog.contentRoot.substring(0, index);
                        }
                    }
                }
                else
                {
                    if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && ((this.curChapterId.length() > this.feeChapterId.length()) || ((this.curChapterId.length() == this.feeChapterId.length()) && (this.curChapterId.compareTo(this.feeChapterId) >= 0))))
                    {
                        if (!SystemInfo.isLogin())
                        {
                            exitState = -1;
                            ObveLiaMainActivity.showLogin();
                        }
                        else
                        {
                            this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, true, true);
                        }
                    }
                    else
                    {
                        this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, true, true);
                    }
                    needUpdateCatalog = true;
                }
            }
        }
        else
        {
            // Without a package name the loader works from the shared source. The catalog comes
            // from the loader or is loaded from the loader's path, and the opening chapter is
            // shown from disk when its first segment exists, or requested otherwise.
            this.bookLoader = new BookLoader(this.seebFileName, this, this.curChapterId, this, sharedBookSource);
            if (this.bookLoader != null)
            {
                this.catalog = this.bookLoader.getCatalog();
                if (this.catalog == null)
                {
                    this.catalog = new Catalog();
                    if (this.catalog != null)
                    {
                        this.bookLoader.setCatalog(this.catalog);
                        String catalogPath = this.bookLoader.getCatalogPath();

                        this.catalog.load(catalogPath);
                        if ((this.curChapterId == null) || (this.curChapterId.length() == 0))
                        {
                            this.startPosition = 0;
                        }
                        if ((this.feeChapterId != null) && (this.feeChapterId.length() > 0) && (this.seebFileName != null) && (this.seebFileName.length() > 0))
                        {
                            Chapter feeChapterItem = this.catalog.getChapterAt(Integer.parseInt(this.feeChapterId));

                            if (feeChapterItem != null)
                            {
                                this.feeChapterId = feeChapterItem.id;
                            }
                        }
                    }
                }
                if ((this.bookDir == null) || (this.bookDir.length() == 0))
                {
                    this.bookDir = this.bookLoader.getBookDir();
                    if ((this.catalog != null) && (this.catalog.contentRoot != null))
                    {
                        index = this.catalog.contentRoot.indexOf("/", 1);
                        if (index == -1)
                        {
                            this.bookDir += this.catalog.contentRoot;
                        }
                        else
                        {
                            this.bookDir += this.catalog.contentRoot.substring(0, index);
                        }
                    }
                    else
                    {
                        // Without a catalog root, bookDir is left null rather than the loader's
                        // directory alone.
                        this.bookDir = null;
                    }
                }
                if (this.catalog != null)
                {
                    String openId;

                    if (this.curChapterId != null)
                    {
                        openId = this.curChapterId;
                    }
                    else
                    {
                        openId = this.catalog.getFirstChapterId();
                    }
                    Chapter openChapter = this.catalog.findChapter(openId);

                    if ((openChapter != null) && (chapterFileExists(openChapter, 0)))
                    {
                        bookContentPath = null;
                    }
                    else
                    {
                        // The loader is told to update the catalog only when it has no chapters.
                        boolean updateIfExists = (this.catalog.chapters == null) || (this.catalog.chapters.size() == 0);

                        this.bookLoader.loadChapter(this.contentId, this.curChapterId, updateIfExists, true, true);
                        needUpdateCatalog = true;
                    }
                }
                else
                {
                    needUpdateCatalog = true;
                }
            }
            else
            {
                needUpdateCatalog = true;
            }
        }
        // Cleared once the branch without a package name has given it to its BookLoader.
        sharedBookSource = null;
        // An unordered book needs a loader for fee chapter requests, so one is made even for a
        // plain local book.
        if ((!this.isOrdered) && (this.bookLoader == null))
        {
            this.bookLoader = new BookLoader(null, this, null, this, sharedBookSource);
        }
        // When a load is pending, showing and prefetching wait for onBookLoaded.
        if (!needUpdateCatalog)
        {
            showChapter(bookContentPath, true);
            prefetchNextChapter();
        }
        if ((this.curChapter != null) && (this.titleView != null) && (this.curChapter.title != null))
        {
            this.titleView.setText(this.curChapter.title);
        }
        // With automatic day and night on, the theme picked for the current time is written back
        // into the shared settings.
        if (this.readerStyle.autoDayNight == 1)
        {
            SystemInfo.readPageParam.themeMode = autoSwitchByTime();
        }
        this.bottomMenu = new ReaderMenu(this);
        this.catalogPanel = new CatalogPanel(this, this.bookName);
        if (this.catalogPanel != null)
        {
            this.catalogPanel.setSeebFileName(this.seebFileName);
            this.catalogPanel.setSourcePath(this.seebFileName);
            this.catalogPanel.setContentId(this.contentId);
            this.catalogPanel.setLocal(this.isLocal);
            this.catalogPanel.setAuthorName(this.authorName);
            this.catalogPanel.setFeeChapterId(this.feeChapterId);
            this.catalogPanel.setSerial(this.isSerial);
            this.catalogPanel.setBookDir(this.bookDir);
            this.catalogPanel.setBookmarkStore(this.bookmarkManager);
            // The catalog is given to the panel only when it is ready; otherwise onBookLoaded
            // gives it after the load.
            if ((this.catalog != null) && (!needUpdateCatalog) && (this.catalogPanel != null))
            {
                this.catalogPanel.setCatalog(this.catalog, this.curChapterId);
            }
            // Catalog-only mode opens the panel at once and marks it catalog-only; in this mode
            // the back key closes the reader.
            if (this.isCatalogView)
            {
                try
                {
                    if (this.curChapter != null)
                    {
                        this.catalogPanel.setCurrentChapterId(this.curChapter.id);
                    }
                    else
                    {
                        this.catalogPanel.setCurrentChapterId(this.initialChapterId);
                    }
                    Log.i("getCurrentChapterId", "" + this.catalogPanel.getCurrentChapterId());
                    this.catalogPanel.setFeeChapterId(this.feeChapterId);
                    showCatalog(true);
                    this.catalogPanel.show();
                    this.catalogPanel.setCatalogOnly(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Shows the reader's own bottom menu; returning false keeps the system options menu from
        // appearing.
        showMenu(true);
        return false;
    }

    @Override
    public void onDestroy()
    {
        // Timers, the static instance and the shared read state are cleared. With clearAll true,
        // even a returnMode of 2 is reset. Then the loader is released and the battery receiver
        // unregistered before the base class runs.
        cancelScreenTimer();
        instance = null;
        resetReadState(true);
        if (this.bookLoader != null)
        {
            this.bookLoader.release();
        }
        if (this.clockTimer != null)
        {
            this.clockTimer.cancel();
        }
        if (this.batteryReceiver != null)
        {
            this.batteryReceiver.unregister();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode)
        {
            // With volume paging on and no menu shown, the volume keys turn pages. Each press sends a
            // direction and then a commit through onScroll.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if ((this.readerStyle.pageTurnEnabled != 1) || (this.menuShown))
                {
                    break;
                }
                if (canScroll(ScrollType.EScroll_Prev))
                {
                    onScroll(0, ScrollType.EScroll_Prev);
                    onScroll(0, ScrollType.EScroll_To);
                }
                // The volume key counts as handled even when no page can be turned, so the system
                // volume does not change while volume paging is active.
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if ((this.readerStyle.pageTurnEnabled != 1) || (this.menuShown))
                {
                    break;
                }
                if (canScroll(ScrollType.EScroll_Next))
                {
                    onScroll(0, ScrollType.EScroll_Next);
                    onScroll(0, ScrollType.EScroll_To);
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                // With the menu open and the catalog closed, the menu key hides the menu;
                // otherwise the base class handles the key.
                if ((!this.panelShown) && (this.menuShown))
                {
                    showMenu(false);
                    handled = true;
                }
                break;
            // Back closes the reader in catalog-only mode. Otherwise it closes an open catalog
            // (openChapter with no chapter id closes both panels) or the menu, and only with
            // neither open does it go to the base class.
            case KeyEvent.KEYCODE_BACK:
                if (this.isCatalogView)
                {
                    closeReader();
                }
                else
                {
                    if (this.panelShown)
                    {
                        openChapter(null, null, null, null, 0, false);
                        handled = true;
                    }
                    else if (this.menuShown)
                    {
                        showMenu(false);
                        handled = true;
                    }
                }
                break;
            default:
                break;
        }

        if (!handled)
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key release restarts the dim countdown.
        resetCountdown();

        boolean handled = true;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume key releases are consumed under the same condition as in onKeyDown; in
                // every other case the switch falls through to the base class.
                if ((this.readerStyle.pageTurnEnabled == 1) && (!this.menuShown))
                {
                    break;
                }
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    public void onPause()
    {
        // Progress is saved on every pause, so leaving the reader in any way keeps the current
        // position.
        cancelScreenTimer();
        saveReadingProgress();
        SystemInfo.ChangeFullScreenState(this, false);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Brightness is restored as a fraction of 255: a stored 128 sets about 0.5, undoing a
        // dimScreen from before the pause.
        if (this.originalBrightness > 0)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.screenBrightness = this.originalBrightness / 255.0F;
            getWindow().setAttributes(lp);
        }
        resetCountdown();
        if (!this.menuShown)
        {
            SystemInfo.ChangeFullScreenState(this, true);
        }
        applyScreenSettings();
        super.onResume();
        // Above 1, a load was pending when the reader was left. For an unordered book, the
        // callback is run directly with result 1 and order state 2, which marks the book ordered
        // and goes on as result 2 to finish the move in loadMode.
        if (exitState > 1)
        {
            if (!this.isOrdered)
            {
                onBookLoaded(129, 1, null, 2, false);
            }
            else if (this.bookLoader != null)
            {
                // For an ordered book, the loader's pending chapter id is read and cleared. A
                // pending next or previous move is done first; otherwise a chapter already on disk
                // is shown, unless the open started from openChapter, and anything else is loaded
                // again, with jumpToCatalog when exitState is 2.
                boolean jumpToCatalog = exitState == 2;
                String cachedChapter = this.bookLoader.getPendingChapterId();

                this.bookLoader.clearPendingChapterId();
                Chapter chapter = null;

                if (cachedChapter != null)
                {
                    chapter = this.catalog.findChapter(cachedChapter);
                }
                if (loadNextPending)
                {
                    loadNextPending = false;
                    openNextChapter(true, true);
                    return;
                }
                if (loadPrevPending)
                {
                    loadPrevPending = false;
                    openPrevChapter(true, false);
                    return;
                }
                if ((chapter != null) && (chapterFileExists(chapter, 0)) && (!loadPendingFromOpen))
                {
                    resetPageState();
                    showChapter(null, true);
                    this.titleView.setText(chapter.title);
                    this.curPageView.invalidate();
                    prefetchNextChapter();
                }
                else
                {
                    this.bookLoader.loadChapter(this.contentId, this.curChapterId, false, jumpToCatalog, true);
                }
                loadPendingFromOpen = false;
            }
        }
        else if (this.wasResumed)
        {
            // On later resumes with no load pending, loadMode becomes -1. exitState 1 with no page
            // shown closes the reader.
            this.loadMode = -1;
            if (exitState == 1)
            {
                if ((this.curPageView == null) || (!this.curPageView.hasPage()))
                {
                    finish();
                }
            }
        }
        // exitState is reset only after the first resume, so a value set before the reader was
        // created is still seen by the first onResume.
        if (this.wasResumed)
        {
            exitState = 0;
        }
        this.wasResumed = true;
        if (!this.isVipCached)
        {
            // The login state is checked only while it is still false, so session.onLogin runs
            // once, when a login first appears.
            this.isVipCached = SystemInfo.isLogin();
            if ((this.isVipCached) && (session != null))
            {
                session.onLogin();
            }
        }
    }
}
