/*
 * Drives a second app's reader under Robolectric with native graphics, comparing the page on
 * screen with the stub server's chapter texts. setUp resets the static reader state and settings,
 * then launches the app to its main screen. Readers are opened by intent through show(), which
 * first settles the pull-down headers of the readers it opened before and then records the new
 * one. await() draws the reader's window into a bitmap and moves the paused clock on in small
 * steps until a condition holds, and page() gives the text compared: the chapter title bar, "|",
 * then the lines of the page on screen. restart() closes the host and empties the reader list, as
 * those readers belong to the closed host.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.content.readtext.ReadSpeaker;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.util.setting.IflySetting;

import host.AndroidHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.PageStyle;
import unnamed.R;

/**
 * P2's reader, opened by its intent over the running shelf (or from the shelf), against the stub
 * server's books: 2001 (three free chapters, finished) and 2002 (a serial, chapters 3 and 4 paid).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuGuBookReadTest
{
	/**
	 * Context used for intents, settings, broadcasts and the files directory.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private AndroidHost host;
	/**
	 * Every reader opened through show() since the last launch; each is settled before another
	 * screen opens.
	 */
	private final List<GuGuBookReadActivity> readers = new ArrayList<GuGuBookReadActivity>();

	@Before
	public void setUp() throws Exception
	{
		// The display's frames come only as the clock is moved on: Robolectric's own advance of the
		// clock for a frame, while a screen starts, would let a reader's pull-down header start
		// scrolling there, where its scroller, which posts itself, never sees time pass.
		ShadowChoreographer.setPaused(true);
		server = StubServer.get();
		// So checks on requested paths see only this test's requests.
		server.requests.clear();
		// These static fields and the book cache would otherwise carry over from the previous test
		// run in the same process.
		SystemInfo.readPageParam = null;
		SystemInfo.pluginUserlID = null;
		BookManager.getInstance().setCacheBook(null);
		IflySetting.getInstance().init(app);
		// Set before launch(), so the app finds it at start.
		IflySetting.getInstance().setSetting("FIRST_START", 1);
		launch();
	}

	private void launch() throws Exception
	{
		host = AndroidHost.launch("com.obvelia.");
		// Fails unless the host reaches the main screen within 20000 ms.
		assertTrue(host.runUntil(ObveLiaMainActivity.class, 0, 20000) instanceof ObveLiaMainActivity);
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	/**
	 * Opens a screen, as the host does, once the readers' pull-down headers are at rest: starting a
	 * screen idles the main looper, where the header's scrolling, which posts itself, would never
	 * see time pass.
	 */
	private Activity show(Intent intent) throws Exception
	{
		for (GuGuBookReadActivity reader : readers)
		{
			// Each earlier reader is settled first, as opening a screen idles the main looper.
			settle(reader);
		}
		Activity screen = host.open(intent);
		if (screen instanceof GuGuBookReadActivity)
		{
			// Only readers are tracked; other screens, such as the purchase screen, are not
			// settled later.
			readers.add((GuGuBookReadActivity) screen);
		}
		return screen;
	}

	/** Waits until the reader's pull-down header, which shows while a request runs, is at rest. */
	private static void settle(GuGuBookReadActivity reader) throws Exception
	{
		// 100 ms of clock in 10 ms steps first gives a pending header scroll time to move.
		step(100, 10);
		// At rest means not refreshing and the header's bottom at or above the top edge, so it is
		// scrolled fully out.
		await(reader, () -> !reader.mPtrFrame.isRefreshing() && reader.mPtrFrame.getHeaderView().getBottom() <= 0);
	}

	private GuGuBookReadActivity open(String bookId, String chapter, int position) throws Exception
	{
		GuGuBookReadActivity reader = (GuGuBookReadActivity) show(new Intent(app, GuGuBookReadActivity.class)
				.putExtra("contentID", bookId).putExtra("openedChapterID", chapter).putExtra("position", position));
		// The chapter is ready when the page text starts with its title; chapter "3" waits for
		// "第3章".
		await(reader, () -> page(reader).startsWith("第" + chapter + "章"));
		return reader;
	}

	/**
	 * Moves the clock on in steps, running what falls due in each step (at most 200 tasks), as the
	 * host's main looper does in step with real time.
	 */
	static void step(long millis, long stepMillis)
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// For step(100, 10) this makes ten steps of 10 ms each.
		for (long time = 0; time < millis; time += stepMillis)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
			// At most 200 due tasks per step, so a task that keeps reposting itself cannot hold
			// the loop forever.
			for (int i = 0; i < 200 && !looper.isIdle(); i++)
			{
				looper.runOneTask();
			}
		}
	}

	/**
	 * Runs the program (server answers, timers) and draws the reader's frames, which settle its
	 * page turns, until the condition holds.
	 */
	private static void await(Activity reader, Callable<Boolean> condition) throws Exception
	{
		View root = reader.getWindow().getDecorView();
		// Drawing into a 320 by 480 bitmap runs the views' drawing code, which settles page turns.
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// At most 300 rounds of 50 ms of clock and 50 ms of real sleep, about 15 seconds of real
		// time, before the final assert fails; the sleep gives work on other threads time to
		// finish.
		for (int i = 0; i < 300 && !condition.call(); i++)
		{
			root.draw(new Canvas(frame));
			step(50, 10);
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	static String text(Vector<ReadTextLine> lines)
	{
		StringBuilder text = new StringBuilder();
		// Null lines give an empty string.
		for (ReadTextLine line : lines == null ? new Vector<ReadTextLine>() : lines)
		{
			text.append(line.mString);
		}
		return text.toString();
	}

	/** Picks the night theme and half brightness on the reader's menu, which show at once. */
	static void themeAndBrightness(Activity reader)
	{
		((ViewGroup) reader.findViewById(R.id.menu_themes)).getChildAt(4).performClick();
		// The fifth theme must set the content background to reader_theme_5; it is saved as
		// themeMode 5.
		assertEquals(reader.getResources().getColor(R.color.reader_theme_5),
				((ColorDrawable) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());
		SeekBar brightness = (SeekBar) reader.findViewById(R.id.menu_brightness);
		brightness.setProgress(50);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		// Progress 50 gives an alpha of 150 with zero colour bits, that is 150 << 24; it is saved
		// as backgroundAlpha 150.
		assertEquals(150 << 24, ((ColorDrawable) reader.findViewById(R.id.background).getBackground()).getColor());
	}

	/** The text of the page on screen, with its chapter's title before it. */
	private static String page(GuGuBookReadActivity reader)
	{
		SEEBPageView view = reader.getCurrentPageView();
		// With no page view yet the text is empty, so a wait using startsWith keeps waiting.
		return view == null ? "" : reader.chapterNameView.getText() + "|" + text(view.getReadTextLines());
	}

	private static String chapterText(StubServer server, String bookId, int chapter)
	{
		// Chapters are numbered from 1 but stored from index 0, so chapter 1 is get(0); element 1
		// is its text, with newlines and U+3000 ideographic spaces taken out to match the page
		// lines.
		return server.chapters.get(bookId).get(chapter - 1)[1].replace("\n", "").replace("\u3000", "");
	}

	private static void key(GuGuBookReadActivity reader, int keyCode)
	{
		// Calls onKeyDown directly, without going through the window's key dispatch.
		reader.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/**
	 * Waits until another page shows, then draws the frames of the page's move (448 ms at most),
	 * at whose end the reader takes the turn.
	 */
	private static void awaitTurn(GuGuBookReadActivity reader, String before) throws Exception
	{
		// The new page must also have content before the turn's frames are drawn.
		await(reader, () -> !page(reader).equals(before) && reader.getCurrentPageView().hasContent());
		// 600 ms of uptime, which step() advances, is more than the 448 ms move.
		long end = SystemClock.uptimeMillis() + 600;
		await(reader, () -> SystemClock.uptimeMillis() > end);
	}

	/** Turns a page with a volume key. */
	private static String turn(GuGuBookReadActivity reader, int keyCode) throws Exception
	{
		String before = page(reader);
		key(reader, keyCode);
		awaitTurn(reader, before);
		return page(reader);
	}

	private static void touch(View view, int action, float x)
	{
		long now = SystemClock.uptimeMillis();
		// y is fixed at 200; x picks the spot on the 320-wide page, 160 being its middle.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
	}

	/** Opens the menu with a tap on the middle of the page. */
	private static void openMenu(GuGuBookReadActivity reader) throws Exception
	{
		View pages = (View) reader.getCurrentPageView().getParent();
		// The tap is repeated each round until the menu's catalog entry exists.
		await(reader, () -> {
			touch(pages, MotionEvent.ACTION_DOWN, 160);
			touch(pages, MotionEvent.ACTION_UP, 160);
			return reader.findViewById(R.id.menu_catalog) != null;
		});
	}

	@Test
	public void opensTheBookFromTheServerAtTheChapterAndPlaceAsked() throws Exception
	{
		// Position -1 opens the chapter at its start.
		GuGuBookReadActivity reader = open("2001", "1", -1);
		assertEquals("第1章 离家", reader.chapterNameView.getText().toString());
		assertTrue(chapterText(server, "2001", 1).startsWith(page(reader).split("\\|")[1]));
		// Book name and chapter count arrive with the base-info request, which may finish after
		// the first page shows.
		await(reader, () -> "小城".equals(reader.bookName) && reader.totalChapterCount == 3);
		assertTrue(server.requests.contains("ajax/book/getbaseinfo.ajax"));

		String third = chapterText(server, "2001", 3);
		GuGuBookReadActivity atPlace = open("2001", "3", 200);
		String shown = page(atPlace).split("\\|")[1];
		int start = third.indexOf(shown);
		// 200 is a character offset into chapter 3: the page must start past 0 but no later than
		// 200, and reach beyond it; a page starting at 150 with 100 characters passes.
		assertTrue(start > 0 && start <= 200 && start + shown.length() > 200);
	}

	@Test
	public void pagesTurnByKeysAndTouchAcrossChapterEndsWithTheStatusBar() throws Exception
	{
		GuGuBookReadActivity reader = open("2001", "1", -1);
		String first = page(reader);
		String second = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(chapterText(server, "2001", 1).contains(second.split("\\|")[1]));
		// Turning back must give the exact first page again.
		assertEquals(first, turn(reader, KeyEvent.KEYCODE_VOLUME_UP));

		View pages = (View) reader.getCurrentPageView().getParent();
		// A swipe from x 280 to 60, right to left, turns forward like volume down.
		touch(pages, MotionEvent.ACTION_DOWN, 280);
		touch(pages, MotionEvent.ACTION_MOVE, 60);
		touch(pages, MotionEvent.ACTION_UP, 60);
		awaitTurn(reader, first);
		assertEquals(second, page(reader));
		String progress = ((TextView) reader.findViewById(R.id.progress)).getText().toString();
		// The status bar shows a percent of one or two digits from 1 to 99.
		assertTrue(progress.matches("[1-9][0-9]?%"));
		assertTrue(((TextView) reader.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		step(10, 10);
		// For level 50 of scale 100 the battery view's drawn value must be 10; one 10 ms step
		// delivers the sticky broadcast.
		assertEquals(10, ((DrawView) reader.findViewById(R.id.battery)).getDrawObject());

		String page = page(reader);
		// Turns until the page leaves chapter 1.
		while (page.startsWith("第1章"))
		{
			page = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		// Chapter 2's first page shows its title both in the bar and as the page's first line.
		assertTrue(page.startsWith("第2章 路上|第2章 路上"));
		// Both clocks are moved on 600 ms before turning back.
		step(600, 10);
		Thread.sleep(600);
		page = turn(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(page.startsWith("第1章 离家|"));
		// Turning back from chapter 2's start lands on chapter 1's last page, whose text ends the
		// chapter.
		assertTrue(chapterText(server, "2001", 1).endsWith(page.split("\\|")[1]));
	}

	@Test
	public void menuChangesFontThemeBrightnessAndScreenOnAndTheyAreSaved() throws Exception
	{
		GuGuBookReadActivity reader = open("2001", "1", -1);
		turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		String before = page(reader).split("\\|")[1];
		openMenu(reader);

		reader.findViewById(R.id.menu_font_larger).performClick();
		// One tap on larger font gives size 25, which is also saved.
		assertEquals("25", ((TextView) reader.findViewById(R.id.menu_font_size)).getText().toString());
		String after = page(reader).split("\\|")[1];
		// A larger font fits fewer characters on the page.
		assertTrue(after.length() < before.length());
		// The first four characters of one page appear in the other, so the reading place is kept
		// across the resize.
		assertTrue(after.contains(before.substring(0, 4)) || before.contains(after.substring(0, 4)));

		themeAndBrightness(reader);

		reader.findViewById(R.id.menu_screen_on).performClick();
		// One click sets the screen-on label to screen_on_3, saved as screenOnMode 1.
		assertEquals(app.getString(R.string.screen_on_3), ((TextView) reader.findViewById(R.id.menu_screen_on)).getText().toString());
		reader.findViewById(R.id.menu_hide).performClick();
		assertNull(reader.findViewById(R.id.menu_catalog));
		step(10, 10);
		// The keep-screen-on flag is applied after one 10 ms step.
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// After 181000 ms of clock with no input, brightness is overridden to 0; the page turn
		// below restores BRIGHTNESS_OVERRIDE_NONE.
		step(181000, 10);
		assertEquals(0f, reader.getWindow().getAttributes().screenBrightness, 0f);
		turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0f);

		// A new PageStyle reads the saved settings, so these checks show what was stored.
		PageStyle saved = new PageStyle(app);
		assertEquals(25, saved.fontSize);
		assertEquals(5, saved.themeMode);
		assertEquals(150, saved.backgroundAlpha);
		assertEquals(1, saved.screenOnMode);
	}

	@Test
	public void fontChangeAfterTurningIntoACachedChapterKeepsEachChaptersText() throws Exception
	{
		open("2001", "1", -1);
		// The restart puts the book on the shelf; its row 0 starts the reader, whose intent is
		// taken from the application.
		restart();
		((ListView) host.current().findViewById(R.id.shelf_list)).performItemClick(null, 0, 0);
		GuGuBookReadActivity reader = (GuGuBookReadActivity) show(shadowOf(app).getNextStartedActivity());
		// Also waits for chapter 3's file under download/2001, so the turn into chapter 3 uses the
		// cache.
		await(reader, () -> page(reader).startsWith("第1章") && new java.io.File(app.getFilesDir(), "download/2001/3.txt").exists());
		openMenu(reader);
		reader.findViewById(R.id.menu_next).performClick();
		await(reader, () -> page(reader).startsWith("第2章 路上|第2章 路上"));
		reader.findViewById(R.id.menu_hide).performClick();
		String page = page(reader);
		while (page.startsWith("第2章"))
		{
			page = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		}

		openMenu(reader);
		reader.findViewById(R.id.menu_font_larger).performClick();
		// Changing the font on chapter 3's first page keeps the page at chapter 3's start.
		assertTrue(page(reader).startsWith("第3章 归来|第3章 归来"));
		reader.findViewById(R.id.menu_hide).performClick();
		page = turn(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(page.startsWith("第2章 路上|"));
		// Turning back must land on chapter 2's end, matching chapter 2's text and not chapter
		// 3's.
		assertTrue(chapterText(server, "2001", 2).endsWith(page.split("\\|")[1]));
	}

	/** Closes the program, which pauses the reader and saves its place, and starts it again. */
	private void restart() throws Exception
	{
		host.close();
		// The readers belonged to the closed host, so show() must not settle them any more.
		readers.clear();
		launch();
	}

	/** The rows of a list of the catalog. */
	private static String rows(GuGuBookReadActivity reader, int listId)
	{
		ListView list = (ListView) reader.findViewById(listId);
		StringBuilder rows = new StringBuilder();
		// Each row is the adapter item's string form.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			rows.append(list.getAdapter().getItem(i)).append('\n');
		}
		return rows.toString();
	}

	private static void openCatalog(GuGuBookReadActivity reader) throws Exception
	{
		openMenu(reader);
		reader.findViewById(R.id.menu_catalog).performClick();
		// Waits until the chapter list exists and has rows.
		await(reader, () -> reader.findViewById(R.id.catalog_chapters) != null
				&& ((ListView) reader.findViewById(R.id.catalog_chapters)).getAdapter().getCount() > 0);
	}

	@Test
	public void theShelfKeepsTheReadingPlaceAndOpensTheReaderThere() throws Exception
	{
		GuGuBookReadActivity reader = open("2001", "1", -1);
		String second = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		restart();

		ListView shelf = (ListView) host.current().findViewById(R.id.shelf_list);
		// The restart left the book on the shelf, with its name at row 0.
		assertEquals("小城", shelf.getAdapter().getItem(0));
		BookItemInfo item = ObveLiaMainActivity.bookshelf.findBookItem("2001");
		assertEquals("1", item.getChapterIndex());
		shelf.performItemClick(null, 0, 0);
		GuGuBookReadActivity again = (GuGuBookReadActivity) show(shadowOf(app).getNextStartedActivity());
		// Reopening from the shelf must show the page reached before the restart.
		await(again, () -> page(again).equals(second));
		// That page is past the chapter's start, so the saved offset is above 0.
		assertTrue(item.getBookmarkOffset() > 0);
	}

	@Test
	public void catalogMarksTheCurrentAndCachedChaptersAndOpensOneFromTheCache() throws Exception
	{
		open("2001", "1", -1);
		restart();
		((ListView) host.current().findViewById(R.id.shelf_list)).performItemClick(null, 0, 0);
		GuGuBookReadActivity reader = (GuGuBookReadActivity) show(shadowOf(app).getNextStartedActivity());
		await(reader, () -> page(reader).startsWith("第1章") && new java.io.File(app.getFilesDir(), "download/2001/3.txt").exists());
		openCatalog(reader);
		// Each row gives the chapter title, then marks for the current chapter and the cached
		// ones.
		assertEquals("第1章 离家 · 当前 · 已缓存\n第2章 路上 · 已缓存\n第3章 归来 · 已缓存\n", rows(reader, R.id.catalog_chapters));
		assertEquals("已缓存至第3章", ((TextView) reader.findViewById(R.id.catalog_cached)).getText().toString());

		// Clearing the log lets the check below prove chapter 3 came from the cache.
		server.requests.clear();
		((ListView) reader.findViewById(R.id.catalog_chapters)).performItemClick(null, 2, 0);
		await(reader, () -> page(reader).startsWith("第3章 归来|"));
		// Choosing a chapter closes the catalog.
		assertNull(reader.findViewById(R.id.catalog_chapters));
		assertFalse(server.requests.contains("ajax/book/getchapter.ajax"));
	}

	@Test
	public void bookmarkIsAddedListedJumpedBackToAndRemoved() throws Exception
	{
		GuGuBookReadActivity reader = open("2001", "1", -1);
		String marked = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		openMenu(reader);
		reader.findViewById(R.id.menu_bookmark).performClick();
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		// The icon shows on the marked page and hides on the next one.
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());
		assertEquals("删除书签", ((TextView) reader.findViewById(R.id.menu_bookmark)).getText().toString());
		reader.findViewById(R.id.menu_hide).performClick();
		turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(View.GONE, reader.bookmarkIcon.getVisibility());

		openCatalog(reader);
		reader.findViewById(R.id.catalog_tab_bookmarks).performClick();
		String row = rows(reader, R.id.catalog_bookmarks);
		// The bookmark row gives the chapter and a two-digit percent.
		assertTrue(row, row.matches("第1章 离家 · [1-9][0-9]%\n"));
		((ListView) reader.findViewById(R.id.catalog_bookmarks)).performItemClick(null, 0, 0);
		await(reader, () -> page(reader).equals(marked));
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());

		openMenu(reader);
		reader.findViewById(R.id.menu_bookmark).performClick();
		assertEquals("删除书签成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, reader.bookmarkIcon.getVisibility());
		// A new manager reads the stored bookmarks, which must be empty after the removal.
		assertTrue(new unnamed.BookmarkManager("2001").bookmarks.isEmpty());
	}

	@Test
	public void readsAloudSentenceBySentenceWithVoiceSpeedPauseResumeAndStop() throws Exception
	{
		GuGuBookReadActivity reader = open("2001", "1", -1);
		String first = page(reader);
		openMenu(reader);
		reader.findViewById(R.id.menu_speak).performClick();
		// Status 1 while speaking; stop sets it to 0.
		assertEquals(1, ReadSpeaker.getInstance().getSpeakStatus());
		assertNotNull(reader.findViewById(R.id.speech_bar));
		// The engine the reader created last.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		settle(reader);
		// The shadow engine does not report init by itself; after SUCCESS the reader first speaks
		// the chapter title.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("第1章 离家", engine.getLastSpokenText());
		assertEquals("第1章 离家", ReadSpeaker.getInstance().getSentence().getContent());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Up to 1000 one-millisecond tasks until a second utterance, the chapter's first sentence,
		// is spoken.
		for (int i = 0; i < 1000 && engine.getSpokenTextList().size() < 2; i++)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			looper.runOneTask();
		}
		assertEquals("离家的第1段第1句。", engine.getSpokenTextList().get(1));

		reader.findViewById(R.id.speech_pause).performClick();
		assertTrue(engine.isStopped());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.speech_settings).getVisibility());
		((ViewGroup) reader.findViewById(R.id.speech_voices)).getChildAt(2).performClick();
		assertEquals("xiaoyan", TTSHelper.getInstance(app).getSp().getVoiceName());
		assertEquals("local", TTSHelper.getInstance(app).getSp().getEngineType());
		assertEquals(ReadSpeaker.getInstance().getSentence().getContent(), engine.getLastSpokenText());
		SeekBar speed = (SeekBar) reader.findViewById(R.id.speech_speed);
		speed.setProgress(80);
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		// Speed 80 is saved as the string "80".
		assertEquals("80", TTSHelper.getInstance(app).getSp().getSpeed());

		long now = SystemClock.uptimeMillis();
		// A touch on the reader hides the speech settings.
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 100, 0));
		assertEquals(View.GONE, reader.findViewById(R.id.speech_settings).getVisibility());
		View root = reader.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// Up to 5000 one-millisecond rounds until the page has moved past the first and begins
		// with the last spoken sentence, so reading follows the speech onto the next page.
		for (int i = 0; i < 5000 && !(!page(reader).equals(first)
				&& page(reader).startsWith("第1章 离家|" + engine.getLastSpokenText())); i++)
		{
			root.draw(new Canvas(frame));
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			looper.runOneTask();
		}
		assertTrue(page(reader).startsWith("第1章 离家|" + engine.getLastSpokenText()));
		// The current sentence's first word lies on page index 1.
		assertEquals(1, ReadSpeaker.getInstance().getSentence().getHeadWord().getPageIndex());

		reader.findViewById(R.id.speech_stop).performClick();
		assertEquals(0, ReadSpeaker.getInstance().getSpeakStatus());
		assertNull(reader.findViewById(R.id.speech_bar));
		assertTrue(engine.isStopped());
	}

	@Test
	public void unorderedChapterAsksForLoginThenSellsItFromTheBalanceOrSendsToRecharge() throws Exception
	{
		Intent third = new Intent(app, GuGuBookReadActivity.class).putExtra("contentID", "2002").putExtra("openedChapterID", "3");
		// Chapter 3 of 2002 is paid; with no user logged in, the reader starts the login screen
		// and shows a toast.
		GuGuBookReadActivity reader = (GuGuBookReadActivity) show(third);
		await(reader, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(GuGuLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		await(reader, () -> "本章需要购买，请先登录".equals(ShadowToast.getTextOfLatestToast()));

		IflySetting.getInstance().setSetting("pluginUserlID", "10001");
		// No balance for user 10001, so the purchase screen gets 0 user coins.
		server.balances.remove("10001");
		GuGuBookReadActivity buyer = (GuGuBookReadActivity) show(third);
		await(buyer, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent purchase = shadowOf(app).getNextStartedActivity();
		assertEquals(ObveLiaUnFullActivity.class.getName(), purchase.getComponent().getClassName());
		// The chapter costs 50 coins, shown as a price of 0.5.
		assertEquals(50, purchase.getIntExtra("coins", 0));
		assertEquals(0.5f, purchase.getFloatExtra("price", 0), 0f);
		assertEquals(0, purchase.getIntExtra("userCoins", -1));
		assertEquals("3", purchase.getStringExtra("chapterIndex"));
		Activity screen = show(purchase);
		// With 0 coins, buying starts the recharge screen, shows a toast, and leaves the purchase
		// screen open.
		screen.findViewById(R.id.purchase_buy).performClick();
		await(buyer, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(GuGuRechargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		server.balances.put("10001", 120f);
		screen.findViewById(R.id.purchase_buy).performClick();
		await(buyer, () -> screen.isFinishing());
		assertEquals(2000, shadowOf(screen).getResultCode());
		// Buying with 120 coins takes the chapter's 50, leaving 70, and ends the purchase screen
		// with result 2000.
		assertEquals(70f, server.balances.get("10001"), 0f);
		// Handing the reader result 2000 makes it load chapter 3.
		shadowOf(buyer).receiveResult(purchase, 2000, null);
		await(buyer, () -> page(buyer).startsWith("第3章 渡口|"));

		shadowOf(buyer).receiveResult(purchase, 2001, null);
		// Result 2001 leaves the reader's scrolling locked.
		assertTrue(buyer.isScrollLocked());
	}

	@Test
	public void endOfBookOffersTheReportOrTheUrgeAndSendsIt() throws Exception
	{
		GuGuBookReadActivity finished = open("2001", "3", -1);
		// Up to five volume-down presses, 600 ms each, stopping once the title bar hides at the
		// book's end page.
		for (int i = 0; i < 5 && finished.chapterNameView.getVisibility() == View.VISIBLE; i++)
		{
			key(finished, KeyEvent.KEYCODE_VOLUME_DOWN);
			long end = SystemClock.uptimeMillis() + 600;
			await(finished, () -> SystemClock.uptimeMillis() > end);
		}
		assertEquals(View.GONE, finished.chapterNameView.getVisibility());
		assertEquals("全书完", ((TextView) finished.findViewById(R.id.feedback_text)).getText().toString());
		// A finished book shows the end text and no urge button.
		assertEquals(View.GONE, finished.findViewById(R.id.urge_button).getVisibility());
		finished.findViewById(R.id.not_complete_text).performClick();
		await(finished, () -> "已报告，谢谢".equals(((TextView) finished.findViewById(R.id.not_complete_text)).getText().toString()));
		// The not-complete link sends feedback of type notcomplete whose content starts with the
		// book's name.
		assertEquals("notcomplete", server.feedback.get(server.feedback.size() - 1).get("type"));
		assertTrue(server.feedback.get(server.feedback.size() - 1).get("content").startsWith("小城"));

		IflySetting.getInstance().setSetting("pluginUserlID", "10001");
		// An order for chapter 4 lets user 10001 open it without a purchase.
		server.orders.add("10001/2002/4");
		GuGuBookReadActivity serial = open("2002", "4", -1);
		for (int i = 0; i < 5 && serial.chapterNameView.getVisibility() == View.VISIBLE; i++)
		{
			key(serial, KeyEvent.KEYCODE_VOLUME_DOWN);
			long end = SystemClock.uptimeMillis() + 600;
			await(serial, () -> SystemClock.uptimeMillis() > end);
		}
		Button urge = (Button) serial.findViewById(R.id.urge_button);
		assertEquals(View.VISIBLE, urge.getVisibility());
		TextView hint = (TextView) serial.findViewById(R.id.feedback_text);
		assertEquals("已读到最新章节，作者正在努力更新中", hint.getText().toString());
		View feedbackPage = (View) hint.getParent();
		// The hint must lie inside its parent's padding.
		assertTrue(hint.getLeft() >= feedbackPage.getPaddingLeft() && hint.getRight() <= feedbackPage.getWidth() - feedbackPage.getPaddingRight());
		urge.performClick();
		await(serial, () -> "urge".equals(server.feedback.get(server.feedback.size() - 1).get("type")));
		// Urging sends feedback of type urge and records one urge for 2002; the button then reads
		// 已催更 and is disabled.
		await(serial, () -> Feedbacker.getInstance(app).getFeedbackRecord("2002", "feedback_urge_new") == 1);
		assertEquals("已催更", urge.getText().toString());
		assertFalse(urge.isEnabled());
		assertTrue(server.feedback.get(server.feedback.size() - 1).get("content").startsWith("长夜"));
	}
}
