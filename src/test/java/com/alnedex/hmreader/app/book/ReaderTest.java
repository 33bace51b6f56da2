/*
 * Drives the reading screen end to end under Robolectric against a stub server, asserting on what
 * the screen shows and on what ends up in the shelf store, the bookmark store, preferences and the
 * stub's records. Each test reaches the reader through startShelf, which may save a book first,
 * launches the host and selects the shelf tab; tapCell or waitForPage then waits for the first
 * laid-out page and stores the reading activity in reader. The touch, key and lookup helpers all
 * act on reader and on the BookView's current chapter and page, so they are valid only after that
 * point. waitFor polls the host until a condition holds and fails the test if it never does. The
 * shelf store, preferences and AdManager.adConfig are singletons whose state carries across the
 * host.close() calls inside a test, which the reopen checks rely on.
 */
package com.alnedex.hmreader.app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BookDetailActivity;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.controller.BuyActivity_;
import com.alnedex.hmreader.app.book.controller.ReadErrorFeedbackDialog;
import com.alnedex.hmreader.app.book.model.BookmarkModel;
import com.alnedex.hmreader.common.cache.ChapterCacheManager;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.FontManager;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ReadMenuView;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.util.common.IflyHelper;

import host.AndroidHost;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's reader in read mode, from its start as a user reaches it (a shelf book, a book tile, the
 * book detail's read button), on the stub server's books: opening, paging, progress, the menu,
 * bookmarks, leaving, the guide, clock, battery and screen timeout, ads, error reports; and the
 * rules of the page layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
	/**
	 * Stub server shared by the tests; hm is the part of it that records orders, feedback and
	 * armed outages.
	 */
	private StubServer server;
	private HmServer hm;
	/**
	 * Set by startShelf and closed in tearDown; tests that reopen a book close it themselves
	 * first.
	 */
	private AndroidHost host;
	private FragmentActivity main;
	/**
	 * The reading activity, stored by waitForPage or assigned directly when no page is expected;
	 * the touch, key and text helpers read it.
	 */
	private Activity reader;
	/**
	 * Combined with the book id and chapter id in hm.ordered, so the stub treats that chapter as
	 * bought for this device.
	 */
	private String deviceId;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		hm = HmServer.register(server);
		// Drops the entry at index 2 from the stub's activity list before any screen is launched.
		hm.activities.remove(2);
		AppConfigUtil.updateConfig(null);
		// Without the reset, alert() could return a dialog left over from an earlier test.
		ShadowDialog.reset();
		// The guide test stores false here to make the first-read guide appear.
		PreferenceUtils.getInstance().putBoolean(ReaderConfig.KEY_FIRST_READ, true);
		// Aligns FontManager with the size ReaderConfig holds, so layout and the font-size
		// assertions start from the same value.
		FontManager.getInstance().setFontSize(ReaderConfig.getFontSize());
		deviceId = IflyHelper.getDeviceId(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown()
	{
		host.close();
		// The ad test assigns this static config; clearing it keeps the ad slots from reaching the
		// tests that run later.
		AdManager.adConfig = null;
	}

	/**
	 * Polls through the host for up to 20000 and asserts the result, so a condition that never
	 * holds fails the test instead of letting it run on.
	 */
	private void waitFor(Callable<Boolean> done) throws Exception
	{
		assertTrue(host.runUntil(done, 20000));
	}

	/** Starts P1 on the shelf tab, the book (JSON of its fields) kept on the shelf first. */
	private void startShelf(String json) throws Exception
	{
		// A null json launches with only what is already on the shelf.
		if (json != null)
		{
			// Saved before launch so the shelf lists the book on its first load.
			BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
		}
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		// The shelf is the second of the two tabs, so the bar must be built before its child at
		// index 1 can be clicked.
		waitFor(() -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
		// More than one cell means the shelf has loaded beyond its first child, so the cell
		// indices used by tapCell exist.
		waitFor(() -> grid().getChildCount() > 1);
	}

	private GridView grid()
	{
		return (GridView) main.findViewById(R.id.book_grid);
	}

	/** Taps the shelf's cell and waits for the reader's first page. */
	private void tapCell(int position) throws Exception
	{
		// Passes the cell position as both the position and the id.
		grid().performItemClick(grid().getChildAt(position), position, position);
		waitForPage();
	}

	private void waitForPage() throws Exception
	{
		// Both conditions are needed: the activity can already be the reader while its BookView
		// has no current page.
		waitFor(() -> host.current() instanceof BookReadActivity2_ && page() != null);
		reader = host.current();
	}

	private void open(String json) throws Exception
	{
		startShelf(json);
		tapCell(0);
	}

	private BookView bookView()
	{
		return (BookView) host.current().findViewById(R.id.book_view);
	}

	private TextChapter chapter()
	{
		return bookView().getCurrentChapter();
	}

	private TextChapter.PageInfo page()
	{
		return bookView() == null ? null : bookView().getCurrentPage();
	}

	private String pageText()
	{
		// endPosition is inclusive, so one is added: a page covering characters 0 to 99 gives
		// substring(0, 100).
		return chapter().content().substring(page().startPosition, page().endPosition + 1);
	}

	private String text(int id)
	{
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	/** A tap at the share x of the page's width, half way down. */
	private void tap(float x)
	{
		// Equal start and end points make a tap with no movement; 0.1 lands on the left side, 0.5
		// opens the menu and 0.9 lands on the right side.
		touch(x, x);
	}

	/** A touch on the screen from share x1 of the page's width to share x2. */
	private void touch(float x1, float x2)
	{
		// Both events take their times from uptimeMillis; the up comes 50 ms after the down, on
		// the same vertical middle of the page.
		long now = SystemClock.uptimeMillis();
		float y = bookView().getHeight() / 2f;
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bookView().getWidth() * x1, y, 0));
		// A move from 0.8 to 0.2 turns to the next page, and one from 0.2 to 0.8 turns back, as
		// the paging test checks.
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bookView().getWidth() * x2, y, 0));
	}

	private void key(int code)
	{
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Waits for the page turned to: the chapter's place in the book and the page's. */
	private void shows(String chapterIndex, int pageIndex) throws Exception
	{
		// The chapter index is compared as a string, and the page index is counted from zero
		// within that chapter.
		waitFor(() -> chapter() != null && chapterIndex.equals(chapter().getChapterIndex()) && bookView().getCurrentPageIndex() == pageIndex);
	}

	private void toast(String text) throws Exception
	{
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private ReadMenuView menu()
	{
		// A tap at the middle of the page opens the menu; the assertion fails at once if it does
		// not show.
		tap(0.5f);
		ReadMenuView menu = (ReadMenuView) reader.findViewById(R.id.read_menu_view);
		assertTrue(menu.isShowing());
		return menu;
	}

	private Dialog alert() throws Exception
	{
		// Waits until the latest dialog is showing, not merely created, before its views are read.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void eachKindOfShelfBookStartsTheReaderWithItsIntent() throws Exception
	{
		// Saved directly so that the shelf holds two books; b2 carries readType 2 and b1 carries
		// none.
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson("{bookId:'b2',name:'活着',visibility:true,lastReadTime:1,readType:2}", Book.class));
		startShelf("{bookId:'b1',name:'三体',visibility:true,lastReadTime:2}");
		// b1, with the larger lastReadTime, is in cell 0 and b2 in cell 1, which the two taps in
		// this test rely on.
		tapCell(0);
		Intent intent = reader.getIntent();
		assertEquals("b1", ((Book) intent.getParcelableExtra("book")).getBookId());
		assertEquals("0", intent.getStringExtra("chapter.index"));
		assertEquals("from_bookshelf", intent.getStringExtra("from"));
		// b1 saved no readType and the intent carries 1; b2 below saved 2 and its intent carries
		// 2.
		assertEquals(1, intent.getIntExtra("read.type", 0));
		assertNull(intent.getSerializableExtra("activityInfo"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
		// The first chapter of the server's catalog, its name above the page.
		assertTrue(pageText().startsWith("第1章第1段。"));
		assertEquals("第1章 三体之1", text(R.id.chapter_name));
		// Once the first chapter is shown it is also in the chapter cache under b1.
		assertTrue(ChapterCacheManager.getInstance().isChapterCached("b1", chapter().getChapterId()));

		reader.onBackPressed();
		waitFor(() -> host.current() == main);
		grid().performItemClick(grid().getChildAt(1), 1, 1);
		waitFor(() -> host.current() instanceof BookReadActivity2_);
		assertEquals(2, host.current().getIntent().getIntExtra("read.type", 0));
		assertEquals("b2", ((Book) host.current().getIntent().getParcelableExtra("book")).getBookId());
	}

	@Test
	public void aBookTileOpensItsBookAndAChargedChapterShowsOnlyOnceOrdered() throws Exception
	{
		startShelf(null);
		// The tile 活着 recommends its book for reading: it goes on the shelf and opens.
		tapCell(1);
		assertTrue(pageText().startsWith("第1章第1段。"));
		assertEquals("第1章 活着之1", text(R.id.chapter_name));
		assertTrue(BuyRecordManager.getInstance().isOnBookshelf("b2"));
		host.close();

		// 长河 charges from its third chapter: paging on from the second, once the page view holds the
		// third, shows the buy screen and, behind it, the chapter's buy page, no text.
		open("{bookId:'B1001',name:'长河',chargeMode:'1',startChargeChapter:'3',visibility:true,lastReadTime:4102444800000,readTextChapterId:2}");
		shows("2", 0);
		// Chapter ids here count up by one, so the next chapter is the charged third one.
		int next = chapter().getChapterId() + 1;
		// Waits until the page view holds the third chapter, so the turn below starts from a
		// chapter that is already loaded.
		waitFor(() -> bookView().getChapter(next) != null);
		bookView().jumpToPage(chapter().getChapterId(), chapter().getPagesCount() - 1);
		tap(0.9f);
		waitFor(() -> host.current() instanceof BuyActivity_);
		host.current().onBackPressed();
		waitFor(() -> host.current() == reader);
		shows("3", 0);
		// Back from the buy screen, the reader sits on the unpaid chapter with empty content, and
		// nothing of it is cached.
		assertTrue(chapter().isUnpaid());
		assertEquals("", chapter().content());
		assertFalse(ChapterCacheManager.getInstance().isChapterCached("B1001", chapter().getChapterId()));
		int third = chapter().getChapterId();
		reader.onBackPressed();
		waitFor(() -> host.current() == main);
		// The progress is saved off the UI thread.
		waitFor(() -> BuyRecordManager.getInstance().findBook("B1001").getReadTextChapterId() == 3);

		// One space-separated entry of device id, book id and chapter id marks the third chapter
		// as bought, so the reopen shows its text.
		hm.ordered.add(deviceId + " B1001 " + third);
		tapCell(0);
		shows("3", 0);
		assertTrue(pageText().startsWith("第3章第1段。"));
	}

	@Test
	public void touchTurnsPagesAcrossChaptersWithTheFirstAndLastChapterTips() throws Exception
	{
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1}");
		// At least three pages are needed, since the test turns to page index 2.
		assertTrue(chapter().getPagesCount() >= 3);
		ShadowToast.reset();
		// On the first page of the first chapter a left tap stays put and shows the first-chapter
		// toast.
		tap(0.1f);
		toast("已经是第一章了");
		tap(0.9f);
		shows("1", 1);
		touch(0.8f, 0.2f);
		shows("1", 2);
		// The page count is kept before jumping so the swipe back can be checked against the last
		// page of chapter 1.
		int pages = chapter().getPagesCount();
		bookView().jumpToPage(chapter().getChapterId(), pages - 1);
		tap(0.9f);
		shows("2", 0);
		assertTrue(pageText().startsWith("第2章第1段。"));
		assertEquals("第2章 三体之2", text(R.id.chapter_name));
		touch(0.2f, 0.8f);
		// Going back from the first page of chapter 2 lands on the last page of chapter 1, not its
		// first.
		shows("1", pages - 1);
		host.close();

		// 三体's last chapter: past its last page the server is asked for newer chapters; there are none.
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:4102444800000,readTextChapterId:3}");
		shows("3", 0);
		bookView().jumpToPage(chapter().getChapterId(), chapter().getPagesCount() - 1);
		ShadowToast.reset();
		tap(0.9f);
		toast("已经是最后一章了，作者正在努力更新");
		// With no newer chapters the reader stays on the last chapter.
		assertEquals("3", chapter().getChapterIndex());
	}

	@Test
	public void volumeKeysTurnPagesAndTheBookReopensWhereItWasLeft() throws Exception
	{
		open("{bookId:'b3',name:'平凡的世界',visibility:true,lastReadTime:1}");
		// Volume down turns to the next page and volume up to the previous one, the same as the
		// right and left taps.
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		shows("1", 1);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		shows("1", 0);
		ShadowToast.reset();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		toast("已经是第一章了");
		bookView().jumpToPage(chapter().getChapterId(), chapter().getPagesCount() - 1);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		shows("2", 0);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		shows("2", 1);
		String progress = text(R.id.progress_text);
		// Kept so that the saved progress can be matched to the exact character where the page
		// starts.
		int offset = page().startPosition;
		String shown = pageText();

		reader.onBackPressed();
		waitFor(() -> host.current() == main);
		// The progress is written off the UI thread, so the test waits for the stored offset
		// rather than reading it at once.
		waitFor(() -> BuyRecordManager.getInstance().findBook("b3").getReadTextChapterOffset() == offset);
		assertEquals(2, BuyRecordManager.getInstance().findBook("b3").getReadTextChapterId());
		tapCell(0);
		shows("2", 1);
		// The reopened page shows the same text and the same progress label, so the saved chapter
		// and offset restore the layout exactly.
		assertEquals(shown, pageText());
		assertEquals(progress, text(R.id.progress_text));
	}

	@Test
	public void aChapterThatFailsToLoadShowsTheServersMessageAndTheCatalogsProgress() throws Exception
	{
		// Arms an outage on the chapter path in the stub with the value 1.
		hm.outages.put("hm/book/chapter", 1);
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson("{bookId:'b3',name:'平凡的世界',visibility:true,lastReadTime:1,readTextChapterId:2}", Book.class));
		startShelf(null);
		ShadowToast.reset();
		// Clicks the cell directly instead of calling tapCell, which would wait for a page; here
		// only the error toast is waited for.
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		toast("服务器忙，请稍后再试");
		// Assigned by hand because waitForPage was skipped and the text helpers read reader.
		reader = host.current();
		// The second of four chapters: a quarter of the book lies before it.
		assertEquals("25.0%", text(R.id.progress_text));
		assertEquals("第2章 平凡的世界之2", text(R.id.chapter_name));
		// After the failure the page view is no longer busy.
		assertFalse(bookView().isBusy());
	}

	@Test
	public void theMenuSetsBrightnessThemesNightModeAndFontSizeSeeksAndGoesOn() throws Exception
	{
		open("{bookId:'b3',name:'平凡的世界',visibility:true,lastReadTime:1}");
		ReadMenuView menu = menu();
		// b3 has no chargeSys, and its menu hides the download entry; compare the b4 test.
		assertEquals(View.GONE, menu.findViewById(R.id.menu_download).getVisibility());
		menu.onProgressChanged((SeekBar) menu.findViewById(R.id.menu_brightness), 30, true);
		// Brightness 30 on the seek bar becomes a window brightness of 30 / 100 = 0.3.
		assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		// Theme buttons are found by their view tags; the chapter title takes the chosen theme's
		// text color.
		menu.findViewWithTag("green").performClick();
		assertEquals("green", ReaderConfig.getReadTheme().getName());
		assertEquals(ReaderConfig.getTheme("green").getTextColor(), ((TextView) reader.findViewById(R.id.chapter_name)).getCurrentTextColor());
		menu.findViewWithTag("night").performClick();
		// The night theme both turns on night mode and becomes the current theme, and choosing
		// white turns night mode off again.
		assertTrue(ReaderConfig.isNightMode(reader));
		assertEquals("night", ReaderConfig.getReadTheme().getName());
		menu.findViewWithTag("white").performClick();
		assertFalse(ReaderConfig.isNightMode(reader));

		bookView().jumpToPage(chapter().getChapterId(), 1);
		// The first character of page index 1 is kept to check that the relayout keeps it in view.
		int anchor = page().startPosition;
		int pages = chapter().getPagesCount();
		menu.findViewById(R.id.menu_font_bigger).performClick();
		menu.findViewById(R.id.menu_font_bigger).performClick();
		// Each step adds 2: DEFAULT_FONT_SIZE + 2 + 2. This assumes setUp left the size at its
		// default.
		assertEquals(ReaderConfig.DEFAULT_FONT_SIZE + 4, ReaderConfig.getFontSize());
		assertTrue(chapter().getPagesCount() > pages);
		// The larger font gives more pages, yet the new current page still contains the character
		// that started the old one.
		assertTrue(page().startPosition <= anchor && anchor <= page().endPosition);

		SeekBar seek = (SeekBar) menu.findViewById(R.id.menu_chapter_seek);
		// The seek bar takes effect when tracking stops, not on setProgress, so both calls are
		// needed; 100 goes to the last page.
		seek.setProgress(100);
		menu.onStopTrackingTouch(seek);
		assertTrue(bookView().isLastPage());
		menu.findViewById(R.id.menu_next_chapter).performClick();
		shows("2", 0);
		menu.findViewById(R.id.menu_detail).performClick();
		waitFor(() -> host.current() instanceof BookDetailActivity);
		// The detail screen receives the book id as the string extra bookId.
		assertEquals("b3", host.current().getIntent().getStringExtra("bookId"));
	}

	@Test
	public void theDownloadEntryIsOfferedForVt9BooksAndChecksTheStorageFirst() throws Exception
	{
		// b4 sets chargeSys '1', and with it the menu shows the download entry.
		open("{bookId:'b4',name:'围城',chargeSys:'1',visibility:true,lastReadTime:1}");
		ReadMenuView menu = menu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_download).getVisibility());
		menu.findViewById(R.id.menu_download).performClick();
		// Storage is checked when the entry is clicked, and the alert's message view shows the
		// result.
		assertEquals("存储空间不足，无法下载", ((TextView) alert().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void bookmarksAreAddedShownOnTheirPageAndRemoved() throws Exception
	{
		open("{bookId:'B1002',name:'雪国来信',visibility:true,lastReadTime:1}");
		View icon = reader.findViewById(R.id.bookmark_icon);
		// The ribbon stays hidden until the current page has a bookmark.
		assertFalse(icon.isShown());
		menu().findViewById(R.id.menu_bookmark).performClick();
		waitFor(icon::isShown);
		List<Bookmark> bookmarks = new BookmarkModel().getBookmarks("B1002");
		assertEquals(1, bookmarks.size());
		// The bookmark stores chapter index 1, offset 0 (the page start) and, as its label, the
		// opening paragraph of the page.
		assertEquals(1, bookmarks.get(0).getChapterIndex());
		assertEquals(0, bookmarks.get(0).getOffset());
		assertEquals("第1章第1段。", bookmarks.get(0).getLabel());

		tap(0.9f);
		shows("1", 1);
		// The ribbon follows the current page: it hides on page 1 and shows again on returning to
		// page 0.
		assertFalse(icon.isShown());
		tap(0.1f);
		shows("1", 0);
		assertTrue(icon.isShown());
		// Reopened on the bookmarked page, the ribbon shows at once.
		reader.onBackPressed();
		waitFor(() -> host.current() == main);
		// Waits until offset 0 is saved, so the reopen lands on the bookmarked page.
		waitFor(() -> BuyRecordManager.getInstance().findBook("B1002").getReadTextChapterOffset() == 0);
		tapCell(0);
		View ribbon = reader.findViewById(R.id.bookmark_icon);
		assertTrue(ribbon.isShown());
		ribbon.performClick();
		// Clicking the ribbon removes the bookmark and hides the ribbon, and the store is then
		// empty for the book.
		waitFor(() -> !ribbon.isShown());
		assertTrue(new BookmarkModel().getBookmarks("B1002").isEmpty());
	}

	@Test
	public void leavingABookOffTheShelfAsksWhetherToAddIt() throws Exception
	{
		startShelf(null);
		BookDetailActivity.start(main, "B1002", null);
		waitFor(() -> host.current() instanceof BookDetailActivity && host.current().findViewById(R.id.book_read).isShown());
		host.current().findViewById(R.id.book_read).performClick();
		waitForPage();
		// Opened from the detail screen, the intent's from extra is from_book_detail rather than
		// from_bookshelf.
		assertEquals("from_book_detail", reader.getIntent().getStringExtra("from"));
		// This static flag stays true while the reading page is active.
		assertTrue(BookReadActivity.isReadPageActive);
		reader.onBackPressed();
		Dialog dialog = alert();
		assertEquals("是否将本书加入书架？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// The right button adds the book to the shelf, and the reader then returns to the detail
		// screen.
		dialog.findViewById(R.id.rightBtn).performClick();
		// The reader pauses as it leaves.
		waitFor(() -> host.current() instanceof BookDetailActivity && !BookReadActivity.isReadPageActive);
		assertTrue(BuyRecordManager.getInstance().isOnBookshelf("B1002"));

		// Cleared so that alert() below waits for the new question instead of returning the one
		// already answered.
		ShadowDialog.reset();
		// The second detail screen is started from the first, so two detail screens now stand
		// above main.
		BookDetailActivity.start(host.current(), "B1001", null);
		waitFor(() -> host.current() instanceof BookDetailActivity && host.current().getIntent().getStringExtra("bookId").equals("B1001")
				&& host.current().findViewById(R.id.book_read).isShown());
		host.current().findViewById(R.id.book_read).performClick();
		waitForPage();
		reader.onBackPressed();
		// The left button leaves without adding, so B1001 stays off the shelf.
		alert().findViewById(R.id.leftBtn).performClick();
		waitFor(() -> !(host.current() instanceof BookReadActivity2_));
		assertFalse(BuyRecordManager.getInstance().isOnBookshelf("B1001"));
		// The shelf, refreshed on the reader's broadcast, shows the one added.
		host.current().onBackPressed();
		host.current().onBackPressed();
		waitFor(() -> host.current() == main && grid().getChildCount() > 1
				&& "雪国来信".equals(((TextView) grid().getChildAt(0).findViewById(R.id.book_name)).getText().toString()));
	}

	@Test
	public void theFirstReadGuideClockBatteryAndScreenTimeout() throws Exception
	{
		// Stored false so that the guide appears on this open.
		PreferenceUtils.getInstance().putBoolean(ReaderConfig.KEY_FIRST_READ, false);
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1}");
		View guide = reader.findViewById(R.id.read_guide_text);
		assertTrue(guide.isShown());
		((View) guide.getParent()).performClick();
		assertNull(reader.findViewById(R.id.read_guide_text));
		assertFalse(ReaderConfig.isFirstRead(reader));

		// The clock is two digits, a colon and two digits.
		assertTrue(text(R.id.time_text).matches("\\d\\d:\\d\\d"));
		// A battery broadcast sent to the reader with level 50 out of scale 100.
		reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		BatteryView battery = (BatteryView) reader.findViewById(R.id.battery_view);
		// Half of the 24 px body inside its 4 px borders.
		waitFor(() -> battery.getLevel() == 8);

		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The reader keeps the screen on while reading.
		assertTrue((reader.getWindow().getAttributes().flags & keepOn) != 0);
		// Thirty idle minutes on the main looper clear the flag, and a volume key press sets it
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertEquals(0, reader.getWindow().getAttributes().flags & keepOn);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue((reader.getWindow().getAttributes().flags & keepOn) != 0);
		host.close();

		// The preference survives host.close(), and setUp does not run between the two opens, so
		// the guide stays away.
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1}");
		assertNull(reader.findViewById(R.id.read_guide_text));
	}

	@Test
	public void withTheAdSlotsOpenAndNoAdTheReaderShowsOnlyItsPages() throws Exception
	{
		// Both the last-page slot and the in-content slot are open, with start 0 and interval 1;
		// the stub supplies no ad.
		AdManager.adConfig = new Gson().fromJson("{bookContentLastPageConfig:{ifOpen:1},bookContentConfig:{ifOpen:1,start:0,interval:1}}", AdManager.AdConfig.class);
		open("{bookId:'b3',name:'平凡的世界',visibility:true,lastReadTime:1}");
		bookView().jumpToPage(chapter().getChapterId(), chapter().getPagesCount() - 1);
		tap(0.9f);
		shows("2", 0);
		// Crossing into chapter 2 leaves the ad container empty, the ad tip absent and the bottom
		// ad layout gone.
		assertEquals(0, ((ViewGroup) reader.findViewById(R.id.ad_container)).getChildCount());
		assertNull(reader.findViewById(R.id.read_ads_tip_layout));
		assertEquals(View.GONE, reader.findViewById(R.id.bottom_ad_layout).getVisibility());
	}

	@Test
	public void anErrorReportGoesToTheServerAndItsDraftStaysUntilSent() throws Exception
	{
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1}");
		ReadErrorFeedbackDialog dialog = feedbackDialog();
		((RadioGroup) dialog.getView().findViewById(R.id.feedback_types)).check(2);
		((EditText) dialog.getView().findViewById(R.id.feedback_content)).setText("第三段缺字");
		// Arms an outage on the feedback path, so the first send fails with the busy toast.
		hm.outages.put("hm/feedback/chapter", 1);
		dialog.getView().findViewById(R.id.feedback_send).performClick();
		toast("服务器忙，请稍后再试");
		dialog.dismiss();
		// The dialog is dismissed and the test waits until it is detached before opening it again.
		waitFor(() -> !dialog.isAdded());

		ReadErrorFeedbackDialog again = feedbackDialog();
		// The text from the failed send comes back in the reopened dialog.
		assertEquals("第三段缺字", ((EditText) again.getView().findViewById(R.id.feedback_content)).getText().toString());
		again.getView().findViewById(R.id.feedback_send).performClick();
		toast("感谢反馈，我们会尽快处理");
		// Only one feedback is recorded, so the failed send left no entry in the stub.
		assertEquals(1, hm.feedbacks.size());
		assertEquals("b1", hm.feedbacks.get(0).get("bookId"));
		// The report names the book and the chapter currently shown.
		assertEquals(String.valueOf(chapter().getChapterId()), hm.feedbacks.get(0).get("chapterId"));
		assertEquals("1", hm.feedbacks.get(0).get("type"));
		assertEquals("第三段缺字", hm.feedbacks.get(0).get("content"));
		waitFor(() -> !again.isAdded());
		// After a successful send the stored draft is empty.
		assertEquals("", PreferenceUtils.getInstance().getString("feed_book_error"));
	}

	private ReadErrorFeedbackDialog feedbackDialog() throws Exception
	{
		// Opens the menu and its feedback entry, then waits for an added dialog whose view exists,
		// since its fields are read at once.
		menu().findViewById(R.id.menu_feedback).performClick();
		waitFor(() -> feedback() != null && feedback().getView() != null);
		return feedback();
	}

	private ReadErrorFeedbackDialog feedback()
	{
		// Returns the first added feedback dialog or null; a dismissed one that is no longer added
		// is skipped.
		for (Fragment fragment : ((FragmentActivity) reader).getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof ReadErrorFeedbackDialog && fragment.isAdded())
			{
				return (ReadErrorFeedbackDialog) fragment;
			}
		}
		return null;
	}

	@Test
	public void thePagesCoverTheTextLineByLineWithinThePage() throws Exception
	{
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1}");
		// Checks the layout at the starting font size and again after three steps smaller.
		checkLayout(chapter());
		bookView().jumpToPage(chapter().getChapterId(), 2);
		// The start of page index 2 must still fall inside the current page after the relayout.
		int anchor = page().startPosition;
		ReadMenuView menu = menu();
		for (int i = 0; i < 3; i++)
		{
			menu.findViewById(R.id.menu_font_smaller).performClick();
		}
		checkLayout(chapter());
		assertTrue(page().startPosition <= anchor && anchor <= page().endPosition);
	}

	/**
	 * The pages cover the text without gap or overlap; a line holds no paragraph break, fits the
	 * width and is as long as fits; each paragraph starts a line; every page but the last is full,
	 * its empty slots at the end, and its last line's text lies within the page's height.
	 */
	private static void checkLayout(TextChapter chapter)
	{
		String text = chapter.content();
		Paint paint = ReaderConfig.getTextPaint();
		// The usable line width is the page width minus both side paddings; a page 1080 wide with
		// padding 40 gives 1000.
		int width = ReaderConfig.getPageWidth() - 2 * ReaderConfig.getPagePaddingHorizontal();
		int height = ReaderConfig.getPageHeight() - 2 * ReaderConfig.getPagePaddingVertical();
		List<TextChapter.PageInfo> pages = chapter.getPages();
		// More than one page is needed for the checks that span two pages to mean anything.
		assertTrue(pages.size() > 1);
		assertEquals(0, pages.get(0).startPosition);
		assertEquals(text.length() - 1, pages.get(pages.size() - 1).endPosition);
		int lineStarts = 0;
		for (int p = 0; p < pages.size(); p++)
		{
			TextChapter.PageInfo page = pages.get(p);
			if (p > 0)
			{
				// Each page starts one character after the inclusive end of the one before, so
				// there is no gap or overlap.
				assertEquals(pages.get(p - 1).endPosition + 1, page.startPosition);
			}
			boolean ended = false;
			for (TextChapter.LineInfo line : page.lines)
			{
				// Null entries are empty line slots; they may appear only on the last page, and no
				// line may follow one.
				if (line == null)
				{
					ended = true;
					assertEquals(pages.size() - 1, p);
					continue;
				}
				assertFalse(ended);
				// line.end is exclusive while the page's endPosition is inclusive, hence the +1.
				assertTrue(line.start >= page.startPosition && line.end <= page.endPosition + 1);
				assertEquals(-1, text.substring(line.start, line.end).indexOf('\n'));
				assertTrue(paint.measureText(text, line.start, line.end) <= width);
				// A line must be as long as fits: it ends at the text's end, at a newline, or one
				// more character would overflow the width.
				assertTrue(line.end == text.length() || text.charAt(line.end) == '\n' || paint.measureText(text, line.start, line.end + 1) > width);
				// originY is each line's vertical position, which must stay within the usable page
				// height.
				assertTrue(line.originY <= height);
				// A line that starts the text or follows a newline begins a paragraph.
				if (line.start == 0 || text.charAt(line.start - 1) == '\n')
				{
					lineStarts++;
				}
			}
		}
		// Each paragraph must start exactly one line, so the count of such lines equals the number
		// of pieces that split on newlines yields.
		assertEquals(text.split("\n").length, lineStarts);
	}
}
