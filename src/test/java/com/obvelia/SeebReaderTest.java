package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.util.setting.IflySetting;

import host.AndroidHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
		ShadowChoreographer.setPaused(true);
		server = StubServer.get();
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
		chapters.expandGroup(0);
		chapters.performItemClick(null, child + 1, 0);
	}

	private ObveLiaBookRead read(String bookId, int child) throws Exception
	{
		tapChapter(catalog(bookId, seeb(bookId)), child);
		await(() -> host.current() instanceof ObveLiaBookRead);
		return (ObveLiaBookRead) host.current();
	}

	private static void step(long millis)
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long time = 0; time < millis; time += 10)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int i = 0; i < 200 && !looper.isIdle(); i++)
			{
				looper.runOneTask();
			}
		}
	}

	/** Runs the program, opening the screens it starts and drawing the one in front, until the condition holds. */
	private void await(Callable<Boolean> condition) throws Exception
	{
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 200 && !condition.call(); i++)
		{
			host.runUntil(() -> false, 1);
			if (host.current() != null)
			{
				host.current().getWindow().getDecorView().draw(new Canvas(frame));
			}
			step(50);
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/** The chapter's title and the text of the page on screen. */
	private static String page(ObveLiaBookRead reader)
	{
		StringBuilder text = new StringBuilder(reader.titleView.getText() + "|");
		if (reader.curPageView.getPage() != null)
		{
			for (ReadTextLine line : reader.curPageView.getPage())
			{
				text.append(line.mString);
			}
		}
		return text.toString();
	}

	/** Turns a page with a volume key, once the reader takes a turn again (500 ms after the last). */
	private static String turn(ObveLiaBookRead reader, int keyCode) throws Exception
	{
		Thread.sleep(510);
		step(510);
		reader.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return page(reader);
	}

	/** The chapter's text as the server has it, without its line breaks and indents. */
	private String chapterText(String bookId, int chapter)
	{
		return server.chapters.get(bookId).get(chapter - 1)[1].replaceAll("[\n\u3000]", "");
	}

	private static void menu(ObveLiaBookRead reader, int control)
	{
		reader.onPageTap();
		reader.findViewById(control).performClick();
	}

	@Test
	public void catalogOfAPackageOnTheDeviceOrTheWebListsItsChaptersAndOpensTheReader() throws Exception
	{
		BookCatalogActivity local = catalog("3001", seeb("3001"));
		assertTrue(new File(app.getFilesDir(), "books/3001/META-INF/book.ncx").exists());
		ExpandableListView chapters = (ExpandableListView) local.findViewById(R.id.chapter_list);
		assertEquals("1~4章节", ((unnamed.ChapterGroup) chapters.getExpandableListAdapter().getGroup(0)).title);
		assertEquals("        最新章节  第4章 冬雪", ((TextView) local.findViewById(R.id.latest_chapter)).getText().toString());
		tapChapter(local, 1);
		await(() -> host.current() instanceof ObveLiaBookRead);
		ObveLiaBookRead reader = (ObveLiaBookRead) host.current();
		assertTrue(page(reader), page(reader).startsWith("第2章 夏雨|第2章 夏雨夏雨的第1段第1句。"));

		BookCatalogActivity web = catalog("3002", server.url("seeb/3002.seeb"));
		await(() -> ((TextView) web.findViewById(R.id.latest_chapter)).getText().toString().endsWith("第2章 承"));
		web.findViewById(R.id.latest_chapter).performClick();
		await(() -> host.current() instanceof ObveLiaBookRead && host.current() != reader);
		assertEquals("第2章 承|第2章 承", page((ObveLiaBookRead) host.current()));
		assertTrue(new File(app.getFilesDir(), "download/3002/OEBPS/Text/ch02b.html").exists());

		new File(app.getFilesDir(), "books/3009.seeb").createNewFile();
		server.books.put("3009", server.books.get("3002"));
		BookCatalogActivity broken = catalog("3009", new File(app.getFilesDir(), "books/3009.seeb").getPath());
		assertEquals(app.getString(R.string.catalog_load_failed), ((TextView) broken.findViewById(R.id.latest_chapter)).getText().toString());
		server.books.remove("3009");
	}
}
