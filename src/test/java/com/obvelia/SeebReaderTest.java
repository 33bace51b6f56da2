/*
 * Robolectric tests with native graphics that open the catalog screen by intent over the running
 * shelf and follow it into the reader. seeb writes a server package to the device, catalog opens
 * it, tapChapter picks a row, and read does all three. Unlike the other screen tests, await draws
 * the front screen into a bitmap at every step, and page reads the title and visible text, so
 * tests compare pages as strings. Orders, SystemInfo and the stored user are reset in setUp, but
 * balances, books and settings set by a test stay on the server object.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.setting.IflySetting;

import androidx.test.platform.app.InstrumentationRegistry;

import host.AndroidHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.PageStyle;
import unnamed.R;

/**
 * P2's older reader: the catalog screen opened by its intent over the running shelf, and the
 * reader it opens, on the stub server's packaged books 3001 (four chapters in two parts each,
 * sold whole from the third) and 3002 (two free chapters).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeebReaderTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private AndroidHost host;

	@Before
	public void setUp() throws Exception
	{
		// With the Choreographer paused, frame callbacks run only as the program's clock is
		// stepped.
		ShadowChoreographer.setPaused(true);
		server = StubServer.get();
		// Clears orders and the static read and user fields that a previous test may have left
		// set.
		server.orders.clear();
		SystemInfo.readPageParam = null;
		SystemInfo.pluginUserlID = null;
		IflySetting.getInstance().init(app);
		IflySetting.getInstance().setSetting("FIRST_START", 1);
		host = AndroidHost.launch("com.obvelia.");
		assertTrue(host.runUntil(ObveLiaMainActivity.class, 0, 20000) instanceof ObveLiaMainActivity);
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	/** The server's package of the book, put on the device. */
	private String seeb(String bookId) throws Exception
	{
		// Writes the package into files/books/<id>.seeb, creating the folder first, and returns
		// its path.
		File file = new File(app.getFilesDir(), "books/" + bookId + ".seeb");
		file.getParentFile().mkdirs();
		FileOutputStream output = new FileOutputStream(file);
		output.write(server.seeb(bookId));
		output.close();
		return file.getPath();
	}

	/** The catalog of the book's package (a path or a URL); 3001's chapters from the third are sold. */
	private BookCatalogActivity catalog(String bookId, String seeb) throws Exception
	{
		// A source starting with "http" is opened as a download, and anything else as a local
		// file. Only book 3001 gets a fee chapter ("3"); other books get an empty one.
		return (BookCatalogActivity) host.open(new Intent(app, BookCatalogActivity.class)
				.putExtra("isLocalFile", !seeb.startsWith("http")).putExtra("openedSeebFileName", seeb)
				.putExtra("openedFileName", seeb).putExtra("contentID", bookId).putExtra("openedChapterID", "ch01")
				.putExtra("bookName", server.books.get(bookId).getString("name"))
				.putExtra("feeChapterID", bookId.equals("3001") ? "3" : ""));
	}

	/** Taps a chapter of the catalog's first volume. */
	private static void tapChapter(BookCatalogActivity catalog, int child)
	{
		ExpandableListView chapters = (ExpandableListView) catalog.findViewById(R.id.chapter_list);
		// With group 0 expanded, flat position 0 is the group's header, so chapter n of that group
		// sits at position n + 1.
		chapters.expandGroup(0);
		chapters.performItemClick(null, child + 1, 0);
	}

	private ObveLiaBookRead read(String bookId, int child) throws Exception
	{
		tapChapter(catalog(bookId, seeb(bookId)), child);
		await(() -> host.current() instanceof ObveLiaBookRead);
		return (ObveLiaBookRead) host.current();
	}

	/**
	 * Runs the program, drawing the screen in front, until the condition holds; the host opens the
	 * screens started and hands on the results of those that finished after each step of the clock.
	 */
	private void await(Callable<Boolean> condition) throws Exception
	{
		// The reader lays out and paginates as it is drawn, so the decor view is drawn into a
		// 320×480 bitmap before each step, for at most 300 steps.
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 300 && !condition.call(); i++)
		{
			if (host.current() != null)
			{
				host.current().getWindow().getDecorView().draw(new Canvas(frame));
			}
			host.runUntil(() -> false, 1);
		}
		assertTrue(condition.call());
	}

	/** Resumes the screen, as Android does when the one over it closes (the host leaves that out). */
	private static void resume(Activity screen)
	{
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
	}

	/** The user as a screen that starts reads it. */
	private static void logIn(String userId)
	{
		IflySetting.getInstance().setSetting("pluginUserlID", userId);
		SystemInfo.pluginUserlID = userId;
	}

	/** The chapter's title and the text of the page on screen. */
	private static String page(ObveLiaBookRead reader)
	{
		// GuGuBookReadTest.text gives the page's text; "|" separates it from the title.
		return reader.titleView.getText() + "|" + GuGuBookReadTest.text(reader.curPageView.getPage());
	}

	/**
	 * Turns a page with a volume key, once the reader takes a turn again (500 ms after the last),
	 * and draws the frames in which the pages come to rest.
	 */
	private String turn(ObveLiaBookRead reader, int keyCode) throws Exception
	{
		// Sleeps for real and steps the program by 510 so both clocks pass the 500 ms gap, then
		// waits 100 ms of uptime for the turn to settle.
		Thread.sleep(510);
		GuGuBookReadTest.step(510, 10);
		reader.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		long end = SystemClock.uptimeMillis() + 100;
		await(() -> SystemClock.uptimeMillis() > end);
		return page(reader);
	}

	/** The chapter's text as the server has it, without its line breaks and indents. */
	private String chapterText(String bookId, int chapter)
	{
		return server.chapters.get(bookId).get(chapter - 1)[1].replaceAll("[\n\u3000]", "");
	}

	private static void menu(ObveLiaBookRead reader, int control)
	{
		// A tap on the page brings up the menu so the control can be clicked.
		reader.onPageTap();
		reader.findViewById(control).performClick();
	}

	@Test
	public void catalogOfAPackageOnTheDeviceOrTheWebListsItsChaptersAndOpensTheReader() throws Exception
	{
		BookCatalogActivity local = catalog("3001", seeb("3001"));
		// Opening a local package unpacks it into books/<id>, where the navigation file turns up.
		assertTrue(new File(app.getFilesDir(), "books/3001/META-INF/book.ncx").exists());
		ExpandableListView chapters = (ExpandableListView) local.findViewById(R.id.chapter_list);
		assertEquals("1~4章节", ((unnamed.ChapterGroup) chapters.getExpandableListAdapter().getGroup(0)).title);
		assertEquals("        最新章节  第4章 冬雪", ((TextView) local.findViewById(R.id.latest_chapter)).getText().toString());
		// Row 1 is the second chapter.
		tapChapter(local, 1);
		await(() -> host.current() instanceof ObveLiaBookRead);
		ObveLiaBookRead reader = (ObveLiaBookRead) host.current();
		assertTrue(page(reader), page(reader).startsWith("第2章 夏雨|第2章 夏雨夏雨的第1段第1句。"));

		BookCatalogActivity web = catalog("3002", server.url("seeb/3002.seeb"));
		await(() -> ((TextView) web.findViewById(R.id.latest_chapter)).getText().toString().endsWith("第2章 承"));
		web.findViewById(R.id.latest_chapter).performClick();
		await(() -> host.current() instanceof ObveLiaBookRead && host.current() != reader);
		assertEquals("第2章 承|第2章 承", page((ObveLiaBookRead) host.current()));
		// A package opened from the web downloads the chapter it opens into download/<id>.
		assertTrue(new File(app.getFilesDir(), "download/3002/OEBPS/Text/ch02b.html").exists());

		// An empty package file and a short, non-existent name both leave the catalog showing its
		// load-failed text.
		new File(app.getFilesDir(), "books/3009.seeb").createNewFile();
		server.books.put("3009", server.books.get("3002"));
		BookCatalogActivity broken = catalog("3009", new File(app.getFilesDir(), "books/3009.seeb").getPath());
		assertEquals(app.getString(R.string.catalog_load_failed), ((TextView) broken.findViewById(R.id.latest_chapter)).getText().toString());
		BookCatalogActivity shortName = catalog("3009", "9.seeb");
		assertEquals(app.getString(R.string.catalog_load_failed), ((TextView) shortName.findViewById(R.id.latest_chapter)).getText().toString());
		server.books.remove("3009");

		// no package named: the book of the loader handed over
		BookCatalogActivity.pendingBookLoader = web.bookLoader;
		BookCatalogActivity handed = (BookCatalogActivity) host.open(new Intent(app, BookCatalogActivity.class)
				.putExtra("contentID", "3002").putExtra("openedChapterID", "ch01").putExtra("bookName", "短歌"));
		assertEquals("        最新章节  第2章 承", ((TextView) handed.findViewById(R.id.latest_chapter)).getText().toString());
		tapChapter(handed, 0);
		await(() -> host.current() instanceof ObveLiaBookRead && page((ObveLiaBookRead) host.current()).startsWith("第1章 起|第1章 起起的第1段第1句。"));
	}

	@Test
	public void chapterPastTheFeeIsSoldWithTheBookFirstAndOpensOnceBought() throws Exception
	{
		// Row 2 is the third chapter, the first sold one; a guest is sent to login.
		tapChapter(catalog("3001", seeb("3001")), 2);
		await(() -> host.current() instanceof ObveLiaLoginActivity);
		host.current().finish();

		logIn("10001");
		server.balances.put("10001", 120f);
		BookCatalogActivity catalog = catalog("3001", seeb("3001"));
		tapChapter(catalog, 3);
		await(() -> host.current() instanceof ObveLiaUnFullActivity);
		Activity purchase = host.current();
		assertEquals("3001", purchase.getIntent().getStringExtra("contentID"));
		assertEquals("3", purchase.getIntent().getStringExtra("chapterIndex"));
		// The purchase screen gets book 3001, chapter index "3" and a price of 50 coins.
		assertEquals(50, purchase.getIntent().getIntExtra("coins", 0));
		purchase.findViewById(R.id.purchase_buy).performClick();
		await(() -> host.current() == catalog);
		// The purchase took 50 of the 120 balance, leaving 70, and the catalog then opens chapter
		// 4 directly.
		assertEquals(70f, server.balances.get("10001"), 0f);
		tapChapter(catalog, 3);
		await(() -> host.current() instanceof ObveLiaBookRead);
		assertTrue(page((ObveLiaBookRead) host.current()).startsWith("第4章 冬雪|"));

		logIn("10002");
		// Another user has no order for the book, so even the third chapter goes to purchase
		// again.
		tapChapter(catalog, 2);
		await(() -> host.current() instanceof ObveLiaUnFullActivity);
	}

	private static void touch(View view, int action, float x)
	{
		long now = SystemClock.uptimeMillis();
		// Every touch uses y = 200 and no meta state; only the action and x change.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
	}

	@Test
	public void readerTurnsPagesAcrossPartsAndChaptersWithItsStatusBarFontThemeAndBrightness() throws Exception
	{
		ObveLiaBookRead reader = read("3001", 0);
		String page = page(reader);
		// Font size 25 fits less text, so the first page gets shorter but begins the same way.
		menu(reader, R.id.menu_font_larger);
		assertEquals("25", ((TextView) reader.findViewById(R.id.menu_font_size)).getText().toString());
		String larger = page(reader);
		assertTrue(larger.length() < page.length() && page.startsWith(larger.substring(0, 20)));
		// Back closes the menu, which is still open after the font change.
		turn(reader, KeyEvent.KEYCODE_BACK);

		// at this size each part of the chapter is two pages
		List<String> pages = new ArrayList<String>();
		StringBuilder read = new StringBuilder();
		page = larger;
		// Gathers at most nine pages while the title is still chapter 1; joined together, their
		// texts must equal the chapter.
		for (int i = 0; i < 9 && page.startsWith("第1章 春山|"); i++)
		{
			pages.add(page);
			read.append(page.substring(page.indexOf('|') + 1));
			page = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals(chapterText("3001", 1), read.toString());
		assertTrue(page, page.startsWith("第2章 夏雨|第2章 夏雨"));
		// Going back from chapter 2 returns to chapter 1's last page, and progress then reads
		// 100%.
		assertEquals(pages.get(pages.size() - 1), turn(reader, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("100%", ((TextView) reader.findViewById(R.id.progress)).getText().toString());
		for (int i = pages.size() - 2; i >= 0; i--)
		{
			assertEquals(pages.get(i), turn(reader, KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertTrue(((TextView) reader.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
		DrawView battery = (DrawView) reader.findViewById(R.id.battery);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		GuGuBookReadTest.step(10, 10);
		// Level 50 of 100 fills half of the battery view's width less 8; for a width of 40 that is
		// 16.
		assertEquals((battery.getLayoutParams().width - 8) / 2, battery.getDrawObject());

		reader.onPageTap();
		GuGuBookReadTest.themeAndBrightness(reader);
		// A fresh PageStyle reads the saved font, theme and brightness back from storage.
		PageStyle saved = new PageStyle(app);
		assertEquals(25, saved.fontSize);
		assertEquals(5, saved.themeMode);
		assertEquals(150, saved.backgroundAlpha);

		ObveLiaBookRead other = read("3002", 0);
		View scroll = (View) other.curPageView.getParent();
		// A leftward swipe from x 280 to 60 on the page's parent turns 3002's first page; the next
		// page starts right after the first paragraph's three sentences.
		touch(scroll, MotionEvent.ACTION_DOWN, 280);
		touch(scroll, MotionEvent.ACTION_MOVE, 60);
		touch(scroll, MotionEvent.ACTION_UP, 60);
		await(() -> page(other).equals("第1章 起|" + chapterText("3002", 1).substring("第1章 起起的第1段第1句。起的第1段第2句。起的第1段第3句。".length())));
	}

	@Test
	public void bookmarksNeedALoginAndTakeTheReaderBackAndTheReadingPlaceIsKeptOnTheShelf() throws Exception
	{
		// A guest asking for a bookmark is sent to login.
		menu(read("3002", 0), R.id.menu_bookmark);
		await(() -> host.current() instanceof ObveLiaLoginActivity);
		host.current().finish();

		logIn("10001");
		BookItemInfo record = new BookItemInfo();
		record.setContentID("3001");
		record.setContentName("山居");
		// The static record is handed to the reader; when the reader closes it receives the
		// chapter and offset, which are checked below.
		BookCatalogActivity.pendingBookInfo = record;
		ObveLiaBookRead reader = read("3001", 0);
		String marked = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		menu(reader, R.id.menu_bookmark);
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());
		reader.findViewById(R.id.menu_catalog).performClick();
		reader.findViewById(R.id.catalog_tab_bookmarks).performClick();
		ListView marks = (ListView) reader.findViewById(R.id.catalog_bookmarks);
		// The bookmark entry shows the chapter title and a two-digit percentage from 10% to 99%.
		assertTrue(marks.getAdapter().getItem(0).toString().matches("第1章 春山 · [1-9][0-9]%"));
		turn(reader, KeyEvent.KEYCODE_BACK);
		turn(reader, KeyEvent.KEYCODE_VOLUME_UP);
		// The icon shows only on the marked page: it is gone one page back and visible again after
		// turning forward.
		assertEquals(View.GONE, reader.bookmarkIcon.getVisibility());
		assertEquals(marked, turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());
		reader.finish();
		await(() -> ObveLiaMainActivity.bookshelf.findBookItem("3001") != null);
		assertEquals("ch01", record.getChapterIndex());
		assertTrue(record.getBookmarkOffset() > 0);

		BookCatalogActivity catalog = catalog("3001", seeb("3001"));
		catalog.findViewById(R.id.volume_tab).performClick();
		ListView bookmarks = (ListView) catalog.findViewById(R.id.volume_list);
		// The catalog's volume tab lists the one bookmark, and tapping it reopens the reader on
		// the marked page.
		assertEquals(1, bookmarks.getAdapter().getCount());
		bookmarks.performItemClick(null, 0, 0);
		await(() -> host.current() instanceof ObveLiaBookRead && page((ObveLiaBookRead) host.current()).equals(marked));
		assertEquals(View.VISIBLE, ((ObveLiaBookRead) host.current()).bookmarkIcon.getVisibility());
	}

	@Test
	public void readerAsksAGuestToLogInAtAPaidChapterAndTheLoginTakesThemBack() throws Exception
	{
		ObveLiaBookRead reader = read("3001", 1);
		String page = page(reader);
		// Turns at most five pages until the paid third chapter sends the guest to login.
		for (int i = 0; i < 5 && !(host.current() instanceof ObveLiaLoginActivity); i++)
		{
			page = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		await(() -> host.current() instanceof ObveLiaLoginActivity);
		Activity login = host.current();
		((EditText) login.findViewById(R.id.login_account)).setText("reader");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_submit).performClick();
		// Logging in finishes the login screen and returns to the same reader.
		await(() -> login.isFinishing() && host.current() == reader);
		assertEquals("10001", SystemInfo.pluginUserlID);

		resume(reader);
		// Without an order the turn stays on the same page; the reader asks the server for the
		// chapter and still shows the same page after stepping.
		assertEquals(page, turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		await(() -> server.requests.contains("ajax/book/getchapter.ajax"));
		GuGuBookReadTest.step(500, 10);
		assertEquals(page, page(reader));
		// Once the server has an order for user 10001, book 3001, chapter 3, the next turn opens
		// chapter 3.
		server.orders.add("10001/3001/3");
		resume(reader);
		turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		await(() -> page(reader).startsWith("第3章 秋月|第3章 秋月"));
	}

	@Test
	public void moreSettingsHoldTheSettingsTheReaderReadsBack() throws Exception
	{
		ObveLiaBookRead reader = read("3002", 0);
		menu(reader, R.id.menu_more);
		await(() -> host.current() instanceof ObveLiaMoreSettingActivity);
		Activity settings = host.current();
		// One click each turns volume keys off, sets the third screen-on option, and turns
		// automatic day and night on.
		settings.findViewById(R.id.setting_volume_keys).performClick();
		settings.findViewById(R.id.setting_screen_on).performClick();
		settings.findViewById(R.id.setting_auto_night).performClick();
		assertEquals(app.getString(R.string.volume_keys_off), ((TextView) settings.findViewById(R.id.setting_volume_keys)).getText().toString());
		assertEquals(app.getString(R.string.screen_on_3), ((TextView) settings.findViewById(R.id.setting_screen_on)).getText().toString());
		settings.finish();

		String page = page(reader);
		// With volume keys off, volume down leaves the page where it is.
		assertEquals(page, turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		PageStyle saved = new PageStyle(app);
		assertEquals(0, saved.pageTurnEnabled);
		assertEquals(1, saved.screenOnMode);
		assertEquals(1, saved.autoDayNight);
		reader.onPageTap();
		GuGuBookReadTest.step(10, 10);
		// The screen-on setting is applied to the window after a page tap.
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
