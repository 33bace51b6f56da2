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
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.content.readtext.ReadSpeaker;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.tts.TTSHelper;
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
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private AndroidHost host;
	private final List<GuGuBookReadActivity> readers = new ArrayList<GuGuBookReadActivity>();

	@Before
	public void setUp() throws Exception
	{
		// The display's frames come only as the clock is moved on: Robolectric's own advance of the
		// clock for a frame, while a screen starts, would let a reader's pull-down header start
		// scrolling there, where its scroller, which posts itself, never sees time pass.
		ShadowChoreographer.setPaused(true);
		server = StubServer.get();
		server.requests.clear();
		SystemInfo.readPageParam = null;
		SystemInfo.pluginUserlID = null;
		BookManager.getInstance().setCacheBook(null);
		IflySetting.getInstance().init(app);
		IflySetting.getInstance().setSetting("FIRST_START", 1);
		launch();
	}

	private void launch() throws Exception
	{
		host = AndroidHost.launch("com.obvelia.");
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
		step(100, 10);
		for (GuGuBookReadActivity reader : readers)
		{
			await(reader, () -> !reader.mPtrFrame.isRefreshing() && reader.mPtrFrame.getHeaderView().getBottom() <= 0);
		}
		Activity screen = host.open(intent);
		if (screen instanceof GuGuBookReadActivity)
		{
			readers.add((GuGuBookReadActivity) screen);
		}
		return screen;
	}

	private GuGuBookReadActivity open(String bookId, String chapter, int position) throws Exception
	{
		GuGuBookReadActivity reader = (GuGuBookReadActivity) show(new Intent(app, GuGuBookReadActivity.class)
				.putExtra("contentID", bookId).putExtra("openedChapterID", chapter).putExtra("position", position));
		await(reader, () -> page(reader).startsWith("第" + chapter + "章"));
		return reader;
	}

	/**
	 * Moves the clock on in steps, running what falls due in each step (at most 200 tasks), as the
	 * host's main looper does in step with real time.
	 */
	private static void step(long millis, long stepMillis)
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long time = 0; time < millis; time += stepMillis)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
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
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 300 && !condition.call(); i++)
		{
			root.draw(new Canvas(frame));
			step(50, 10);
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	private static String text(Vector<ReadTextLine> lines)
	{
		StringBuilder text = new StringBuilder();
		for (ReadTextLine line : lines == null ? new Vector<ReadTextLine>() : lines)
		{
			text.append(line.mString);
		}
		return text.toString();
	}

	/** The text of the page on screen, with its chapter's title before it. */
	private static String page(GuGuBookReadActivity reader)
	{
		SEEBPageView view = reader.getCurrentPageView();
		return view == null ? "" : reader.chapterNameView.getText() + "|" + text(view.getReadTextLines());
	}

	private static String chapterText(StubServer server, String bookId, int chapter)
	{
		return server.chapters.get(bookId).get(chapter - 1)[1].replace("\n", "").replace("\u3000", "");
	}

	private static void key(GuGuBookReadActivity reader, int keyCode)
	{
		reader.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/**
	 * Waits until another page shows, then draws the frames of the page's move (448 ms at most),
	 * at whose end the reader takes the turn.
	 */
	private static void awaitTurn(GuGuBookReadActivity reader, String before) throws Exception
	{
		await(reader, () -> !page(reader).equals(before) && reader.getCurrentPageView().hasContent());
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
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
	}

	/** Opens the menu with a tap on the middle of the page. */
	private static void openMenu(GuGuBookReadActivity reader) throws Exception
	{
		View pages = (View) reader.getCurrentPageView().getParent();
		await(reader, () -> {
			touch(pages, MotionEvent.ACTION_DOWN, 160);
			touch(pages, MotionEvent.ACTION_UP, 160);
			return reader.findViewById(R.id.menu_catalog) != null;
		});
	}

	@Test
	public void opensTheBookFromTheServerAtTheChapterAndPlaceAsked() throws Exception
	{
		GuGuBookReadActivity reader = open("2001", "1", -1);
		assertEquals("第1章 离家", reader.chapterNameView.getText().toString());
		assertTrue(chapterText(server, "2001", 1).startsWith(page(reader).split("\\|")[1]));
		await(reader, () -> "小城".equals(reader.bookName) && reader.totalChapterCount == 3);
		assertTrue(server.requests.contains("ajax/book/getbaseinfo.ajax"));

		String third = chapterText(server, "2001", 3);
		GuGuBookReadActivity atPlace = open("2001", "3", 200);
		String shown = page(atPlace).split("\\|")[1];
		int start = third.indexOf(shown);
		assertTrue(start > 0 && start <= 200 && start + shown.length() > 200);
	}

	@Test
	public void pagesTurnByKeysAndTouchAcrossChapterEndsWithTheStatusBar() throws Exception
	{
		GuGuBookReadActivity reader = open("2001", "1", -1);
		String first = page(reader);
		String second = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(chapterText(server, "2001", 1).contains(second.split("\\|")[1]));
		assertEquals(first, turn(reader, KeyEvent.KEYCODE_VOLUME_UP));

		View pages = (View) reader.getCurrentPageView().getParent();
		touch(pages, MotionEvent.ACTION_DOWN, 280);
		touch(pages, MotionEvent.ACTION_MOVE, 60);
		touch(pages, MotionEvent.ACTION_UP, 60);
		awaitTurn(reader, first);
		assertEquals(second, page(reader));
		String progress = ((TextView) reader.findViewById(R.id.progress)).getText().toString();
		assertTrue(progress.matches("[1-9][0-9]?%"));
		assertTrue(((TextView) reader.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		step(10, 10);
		assertEquals(10, ((DrawView) reader.findViewById(R.id.battery)).getDrawObject());

		String page = page(reader);
		while (page.startsWith("第1章"))
		{
			page = turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertTrue(page.startsWith("第2章 路上|第2章 路上"));
		step(600, 10);
		Thread.sleep(600);
		page = turn(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(page.startsWith("第1章 离家|"));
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
		assertEquals("25", ((TextView) reader.findViewById(R.id.menu_font_size)).getText().toString());
		String after = page(reader).split("\\|")[1];
		assertTrue(after.length() < before.length());
		assertTrue(after.contains(before.substring(0, 4)) || before.contains(after.substring(0, 4)));

		((ViewGroup) reader.findViewById(R.id.menu_themes)).getChildAt(4).performClick();
		assertEquals(app.getResources().getColor(R.color.reader_theme_5),
				((ColorDrawable) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());

		SeekBar brightness = (SeekBar) reader.findViewById(R.id.menu_brightness);
		brightness.setProgress(50);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertEquals(150 << 24, ((ColorDrawable) reader.findViewById(R.id.background).getBackground()).getColor());

		reader.findViewById(R.id.menu_screen_on).performClick();
		assertEquals(app.getString(R.string.screen_on_3), ((TextView) reader.findViewById(R.id.menu_screen_on)).getText().toString());
		reader.findViewById(R.id.menu_hide).performClick();
		assertNull(reader.findViewById(R.id.menu_catalog));
		step(10, 10);
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		step(181000, 10);
		assertEquals(0f, reader.getWindow().getAttributes().screenBrightness, 0f);
		turn(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0f);

		PageStyle saved = new PageStyle(app);
		assertEquals(25, saved.fontSize);
		assertEquals(5, saved.themeMode);
		assertEquals(150, saved.backgroundAlpha);
		assertEquals(1, saved.screenOnMode);
	}
}
