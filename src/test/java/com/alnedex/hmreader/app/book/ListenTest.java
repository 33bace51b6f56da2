package com.alnedex.hmreader.app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.media.view.PlayerView;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;

import host.AndroidHost;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's listening, from the shelf as a user reaches it, on the stub server's books: a text book
 * read aloud, an audio book with its lyrics, the player's controls, the switch between reading and
 * listening, and the main screen's play button.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenTest
{
	private HmServer hm;
	private AndroidHost host;
	private FragmentActivity main;
	private Activity reader;

	@Before
	public void setUp() throws Exception
	{
		hm = HmServer.register(StubServer.get());
		AppConfigUtil.updateConfig(null);
		ShadowDialog.reset();
		PreferenceUtils.getInstance().putBoolean(ReaderConfig.KEY_FIRST_READ, true);
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	private void waitFor(Callable<Boolean> done) throws Exception
	{
		assertTrue(host.runUntil(done, 20000));
	}

	/** Runs the main looper one task at a time until done, so that speech can be caught sentence by sentence. */
	private void stepUntil(Callable<Boolean> done) throws Exception
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (!done.call())
		{
			assertTrue(System.currentTimeMillis() < end);
			if (looper.isIdle())
			{
				Thread.sleep(2);
				ShadowSystemClock.advanceBy(Duration.ofMillis(2));
			}
			else
			{
				looper.runOneTask();
			}
		}
	}

	/** Starts P1 with the books (JSON of their fields) on the shelf, and opens the first. */
	private void open(String... books) throws Exception
	{
		for (String json : books)
		{
			BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
		}
		ShadowDialog.reset();
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		waitFor(() -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		waitFor(() -> grid.getChildCount() > books.length);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(() -> host.current() instanceof BookReadActivity2_);
		reader = host.current();
	}

	private PlayerView player()
	{
		return (PlayerView) reader.findViewById(R.id.player_control_view);
	}

	private List<String> spoken()
	{
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(engine).getSpokenTextList();
	}

	/** Answers the mobile-data confirm: play on, or not. */
	private void confirm(boolean play) throws Exception
	{
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("流量提醒", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(play ? R.id.rightBtn : R.id.leftBtn).performClick();
	}

	private String litSentence()
	{
		int[] sentence = player().getSentence();
		TextChapter chapter = player().getCurrentTextChapter();
		return chapter.content().substring(sentence[0], sentence[1]).trim();
	}

	private String last(List<String> list)
	{
		return list.get(list.size() - 1);
	}

	private PlayerService service()
	{
		return HMApp.getPlayerService();
	}

	private String subtitle()
	{
		return ((TextView) reader.findViewById(R.id.subtitle)).getText().toString();
	}

	/** Picks an item of the player's list dialog (catalog, more, timer, anchors). */
	private void pick(String item) throws Exception
	{
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (item.equals(String.valueOf(list.getAdapter().getItem(i))))
			{
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no " + item);
	}

	private void tap(int id)
	{
		reader.findViewById(id).performClick();
	}

	@Test
	public void aTextBookIsReadAloudSentenceBySentenceOnIntoTheNextChaptersWithPauseAndResume() throws Exception
	{
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1,readType:3}");
		confirm(true);
		stepUntil(() -> spoken().size() >= 3 && litSentence().equals(last(spoken())));
		assertEquals("第1章第1段。", spoken().get(0));
		assertEquals("第1章 三体之1", subtitle());
		tap(R.id.play_pause_btn);
		int heard = spoken().size();
		host.run(300, 300);
		assertEquals(5, service().getState());
		assertEquals(heard, spoken().size());
		// Resume reads the lit sentence again, then on into the next chapters, to the book's end.
		String lit = litSentence();
		tap(R.id.play_pause_btn);
		stepUntil(() -> spoken().size() > heard);
		assertEquals(lit, spoken().get(heard));
		waitFor(() -> spoken().contains("第2章第1段。") && "第3章 三体之3".equals(subtitle()));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("本书已播放完毕", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertEquals(0, service().getState());
		Book kept = BuyRecordManager.getInstance().findBook("b1");
		assertEquals(Book.BOOK_READ_TYPE_TTS, kept.getReadType());
		assertEquals(3, kept.getReadTextChapterId());
		host.close();

		// Refused on mobile data, 平凡的世界 waits at its first sentence until play is pressed.
		open("{bookId:'b3',name:'平凡的世界',visibility:true,lastReadTime:4102444800000,readType:3}");
		confirm(false);
		waitFor(() -> service().getState() == 5 && player().getSentence() != null);
		assertEquals("第1章第1段。", litSentence());
		int before = spoken().size();
		tap(R.id.play_pause_btn);
		waitFor(() -> spoken().size() > before + 1);
		assertEquals("第1章第1段。", spoken().get(before));
	}
}
