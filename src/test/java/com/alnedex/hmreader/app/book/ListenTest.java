/*
 * Drives the app end to end under Robolectric, from the shelf to the player. Each test saves books
 * to the shelf record and launches the app through AndroidHost. It then opens the reader from a
 * shelf cell and checks what the app did: the shadow speech engine's spoken list, the player's lit
 * sentence and subtitle, the playback state, and what the book's record and preferences keep.
 * waitFor runs the host until a condition holds, while stepUntil steps the main looper one task at
 * a time so speech can be caught between sentences. setUp must run before a test launches the app,
 * and tearDown closes the host that open or the test itself set.
 */
package com.alnedex.hmreader.app.book;

import com.iflytek.util.common.IflyHelper;
import com.alnedex.hmreader.app.book.controller.BuyActivity_;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.model.AnchorModel;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.media.view.PlayerView;
import com.alnedex.hmreader.common.playback.PlaybackManager;
import com.alnedex.hmreader.common.speech.SpeechManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.ListenPrefs;
import com.alnedex.hmreader.common.widget.BookView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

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
	/**
	 * The stub server's app-side state; tests pay orders into it and read its ordered set.
	 */
	private HmServer hm;
	/**
	 * Set by open or by a test's own launch; tearDown closes it, so every test must launch one.
	 */
	private AndroidHost host;
	/**
	 * The app's first screen, kept to come back to after Back and to reach its play button.
	 */
	private FragmentActivity main;
	/**
	 * The reader activity opened from the shelf; every player view is looked up in it.
	 */
	private Activity reader;

	@Before
	public void setUp() throws Exception
	{
		hm = HmServer.register(StubServer.get());
		AppConfigUtil.updateConfig(null);
		ShadowDialog.reset();
		PreferenceUtils.getInstance().putBoolean(ReaderConfig.KEY_FIRST_READ, true);
		// The player of the test before is not this run's.
		PlaybackManager.getInstance().stop();
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	private void waitFor(Callable<Boolean> done) throws Exception
	{
		// Fails the test when the condition does not hold within the 20000 ms the host is given to
		// run.
		assertTrue(host.runUntil(done, 20000));
	}

	/** Runs the main looper one task at a time until done, so that speech can be caught sentence by sentence. */
	private void stepUntil(Callable<Boolean> done) throws Exception
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A real-time deadline checked on each pass, so a condition that never holds fails instead
		// of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call())
		{
			assertTrue(System.currentTimeMillis() < end);
			// With nothing queued, both real time and the shadow clock move by 2 ms, so delayed
			// tasks become due and background speech work gets a moment.
			if (looper.isIdle())
			{
				Thread.sleep(2);
				ShadowSystemClock.advanceBy(Duration.ofMillis(2));
			}
			else
			{
				// One task at a time lets the condition be checked between two sentences, where
				// waitFor could run past several.
				looper.runOneTask();
			}
		}
	}

	/** Starts P1 with the books (JSON of their fields) on the shelf, and opens the first. */
	private void open(String... books) throws Exception
	{
		// Books are saved before launch, so the shelf shows them when it loads.
		for (String json : books)
		{
			BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
		}
		// Dropping earlier dialogs makes confirm and dialog see only this launch's.
		ShadowDialog.reset();
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		// The tabs exist once the main screen has loaded; the second one shows the book grid.
		waitFor(() -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		// One cell more than the books saved is needed, since the add tile comes last; one book
		// needs two cells.
		waitFor(() -> grid.getChildCount() > books.length);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The reader must be in front before the player's views can be looked up in it.
		waitFor(() -> host.current() instanceof BookReadActivity2_);
		reader = host.current();
	}

	private PlayerView player()
	{
		return (PlayerView) reader.findViewById(R.id.player_control_view);
	}

	private List<String> spoken()
	{
		// The list belongs to the most recently made engine, so a new engine starts an empty list.
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(engine).getSpokenTextList();
	}

	/** Answers the mobile-data confirm: play on, or not. */
	private void confirm(boolean play) throws Exception
	{
		// Waits for a dialog that is showing, asserts by its title that it is the mobile-data
		// warning, and then presses the right button to play or the left one to refuse.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("流量提醒", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(play ? R.id.rightBtn : R.id.leftBtn).performClick();
	}

	private String litSentence()
	{
		// getSentence gives start and end offsets into the chapter's content; [0, 7] gives
		// "第1章第1段。". A null on either side yields "", so a wait on it simply goes on.
		int[] sentence = player().getSentence();
		TextChapter chapter = player().getCurrentTextChapter();
		return sentence == null || chapter == null ? "" : chapter.content().substring(sentence[0], sentence[1]).trim();
	}

	private String last(List<String> list)
	{
		// Throws on an empty list; callers check the size first in the same condition.
		return list.get(list.size() - 1);
	}

	private PlayerService service()
	{
		// The service is held by the app object; the tests expect state 5 when paused and 0 once
		// playback has ended.
		return HMApp.getPlayerService();
	}

	private String subtitle()
	{
		return ((TextView) reader.findViewById(R.id.subtitle)).getText().toString();
	}

	/** Picks an item of the player's list dialog (catalog, more, timer, anchors). */
	private void pick(String item) throws Exception
	{
		// Clicks the row whose item's string equals the text exactly; no match fails the test,
		// naming the item.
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

	/** The showing dialog of the app's style whose message is the text. */
	private Dialog dialog(String message) throws Exception
	{
		// Searches every dialog shown so far, not only the latest, since a later dialog may be on
		// top; closed dialogs and those without a TextView message are passed over.
		Callable<Dialog> find = () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
			{
				View text = dialog.findViewById(R.id.message);
				if (dialog.isShowing() && text instanceof TextView && message.equals(((TextView) text).getText().toString()))
				{
					return dialog;
				}
			}
			return null;
		};
		waitFor(() -> find.call() != null);
		// The search runs again to return the dialog that was found showing a moment before.
		return find.call();
	}

	private void tap(int id)
	{
		reader.findViewById(id).performClick();
	}

	@Test
	public void aTextBookIsReadAloudSentenceBySentenceOnIntoTheNextChaptersWithPauseAndResume() throws Exception
	{
		// readType 3 opens the book for reading aloud, which the record later keeps as
		// Book.BOOK_READ_TYPE_TTS.
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1,readType:3}");
		// The default network counts as mobile data, so playing asks first.
		confirm(true);
		// Three sentences spoken, with the lit one equal to the last, means the highlight has
		// caught up with the speech.
		stepUntil(() -> spoken().size() >= 3 && litSentence().equals(last(spoken())));
		assertEquals("第1章第1段。", spoken().get(0));
		assertEquals("第1章 三体之1", subtitle());
		tap(R.id.play_pause_btn);
		int heard = spoken().size();
		// After the pause, 300 ms of running must add nothing to the spoken list.
		host.run(300, 300);
		assertEquals(5, service().getState());
		assertEquals(heard, spoken().size());
		// Resume reads the lit sentence again, then on into the next chapters, to the book's end.
		String lit = litSentence();
		tap(R.id.play_pause_btn);
		stepUntil(() -> spoken().size() > heard);
		assertEquals(lit, spoken().get(heard));
		// The second chapter's first sentence being spoken and the third chapter's title being
		// shown prove the speech crossed chapter ends.
		waitFor(() -> spoken().contains("第2章第1段。") && "第3章 三体之3".equals(subtitle()));
		// At the book's end the state drops to 0, and the record keeps speech as its read type and
		// chapter 3 as its place.
		dialog("本书已播放完毕");
		assertEquals(0, service().getState());
		Book kept = BuyRecordManager.getInstance().findBook("b1");
		assertEquals(Book.BOOK_READ_TYPE_TTS, kept.getReadType());
		assertEquals(3, kept.getReadTextChapterId());
		host.close();

		// Refused on mobile data, 平凡的世界 waits at its first sentence until play is pressed.
		open("{bookId:'b3',name:'平凡的世界',visibility:true,lastReadTime:4102444800000,readType:3}");
		confirm(false);
		waitFor(() -> service().getState() == 5 && !litSentence().isEmpty());
		assertEquals("第1章第1段。", litSentence());
		int before = spoken().size();
		tap(R.id.play_pause_btn);
		// More than one new sentence shows that play started at the lit sentence and went on past
		// it.
		waitFor(() -> spoken().size() > before + 1);
		assertEquals("第1章第1段。", spoken().get(before));
	}

	private String source()
	{
		return PlaybackManager.getInstance().getSource();
	}

	@Test
	public void aChargedChapterNotOrderedIsHandedToBeBoughtAndReadAloudOnlyOnceBought() throws Exception
	{
		String deviceId = IflyHelper.getDeviceId(RuntimeEnvironment.getApplication());
		// A paid recharge of 2 is credited before launch, enough for one chapter at 2.
		hm.payOrder(hm.createOrder("2", "alipay").getString("orderNo"), deviceId);
		// readTextChapterId 2 starts speech in the last free chapter, since charging begins at
		// chapter 3.
		open("{bookId:'B1001',name:'长河',chargeMode:'1',startChargeChapter:'3',visibility:true,lastReadTime:1,readType:3,readTextChapterId:2}");
		confirm(true);
		waitFor(() -> spoken().contains("第2章第1段。") && service().getState() == 0);
		// Speech stops before the unbought chapter, rather than reading it.
		assertFalse(spoken().contains("第3章第1段。"));
		assertEquals("第2章 长河之2", subtitle());

		// The reader offers it for sale; once bought, it is read aloud.
		waitFor(() -> host.current() instanceof BuyActivity_ && ((TextView) host.current().findViewById(R.id.buy_balance)).getText().length() > 0);
		host.current().findViewById(R.id.buy_pay).performClick();
		// Once the chapter is bought, playing asks again on mobile data.
		confirm(true);
		waitFor(() -> spoken().contains("第3章第1段。"));
		assertTrue(hm.ordered.contains(deviceId + " B1001 3"));
	}

	@Test
	public void anAudioBookPlaysWithItsLyricsSeeksAndGoesOnChapterByChapter() throws Exception
	{
		open("{bookId:'b2',name:'活着',visibility:true,lastReadTime:1,readType:2,hasAudio:true}");
		confirm(true);
		waitFor(() -> PlaybackManager.getInstance().isPlaying() && "第1章第1段。".equals(litSentence()));
		// The player's source is the server's audio file of the first chapter.
		assertTrue(source().endsWith("/file/b2-1.wav"));
		assertEquals("活着 第1集", subtitle());
		// An audio book shows no voice button.
		assertFalse(reader.findViewById(R.id.btn_host).isShown());
		// The lyrics follow the time heard: the second paragraph a second in.
		waitFor(() -> litSentence().startsWith("第1章第2段。"));
		SeekBar seekBar = (SeekBar) reader.findViewById(R.id.seekBar);
		seekBar.setProgress(90);
		// Calls the listener's stop-tracking handler as the end of a drag would; setting the
		// progress is not what the test relies on to seek.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		// 90% of its 4 s is near the end: the next chapter comes well before the 3 s left unseeked.
		assertTrue(host.runUntil(() -> "活着 第2集".equals(subtitle()) && source().endsWith("/file/b2-2.wav"), 1500));
		waitFor(() -> litSentence().startsWith("第2章第"));
		tap(R.id.prev_chapter);
		waitFor(() -> "活着 第1集".equals(subtitle()) && source().endsWith("/file/b2-1.wav"));
		tap(R.id.next_chapter);
		waitFor(() -> "活着 第2集".equals(subtitle()) && PlaybackManager.getInstance().isPlaying());
		// A call pauses it; when the call is over it plays on.
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow telephony manager tells its listeners at once, so playback can be checked
		// with no host run in between.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(PlaybackManager.getInstance().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(PlaybackManager.getInstance().isPlaying());
		// A chapter picked in the catalog plays as the buttons' do, with its own title and lyrics.
		tap(R.id.audio_catalog);
		pick("活着 第1集");
		waitFor(() -> "活着 第1集".equals(subtitle()) && source().endsWith("/file/b2-1.wav") && litSentence().startsWith("第1章第"));
		// Paused, the place heard is kept in the book's record: its first audio chapter, in its first text chapter.
		tap(R.id.play_pause_btn);
		waitFor(() -> service().getState() == 5);
		Book kept = BuyRecordManager.getInstance().findBook("b2");
		assertEquals(901, kept.getListenAudioChapterId());
		// The place kept equals the player's position, so pausing writes it to the record straight
		// away.
		assertEquals(PlaybackManager.getInstance().getPosition(), kept.getListenTime());
		assertEquals(1, kept.getReadTextChapterId());
		// Past the last audio chapter the book is over; its third text chapter is offered to be read aloud.
		tap(R.id.play_pause_btn);
		dialog("本书已播放完毕");
		// Past the last audio chapter, the book id and text chapter 3 are kept in preferences for
		// the offer to go on by speech.
		assertEquals("b2", PreferenceUtils.getInstance().getString("audio_to_tts_book_id"));
		assertEquals(3, PreferenceUtils.getInstance().getInt("audio_to_tts_chapter_index"));
	}

	@Test
	public void thePlayerPicksTheVoiceSpeedSleepTimerAndChapter() throws Exception
	{
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1,readType:3}");
		confirm(true);
		stepUntil(() -> spoken().size() >= 2);
		tap(R.id.play_pause_btn);
		assertTrue(reader.findViewById(R.id.btn_host).isShown());
		// The speaker before any pick is the default.
		assertEquals("晓晓", SpeechManager.getInstance().getSpeaker().getName());
		tap(R.id.btn_host);
		pick("云朵（离线）");
		// Picking the offline voice switches the engine's language.
		assertEquals("zh-TW", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().toLanguageTag());
		assertEquals("云朵（离线）", AnchorModel.getInstance().getAnchorInfo().anchor.getName());
		tap(R.id.btn_more);
		pick("语速 1.50 倍");
		// "1.50 倍" becomes speed 150.
		assertEquals(150, SpeechManager.getInstance().getSpeed());

		// The sleep timer shows the time left, and pauses when it has run out.
		tap(R.id.play_pause_btn);
		tap(R.id.countTimeBtn);
		pick("15 分钟后暂停");
		assertEquals("15:00", ((TextView) reader.findViewById(R.id.countTimeBtn)).getText().toString());
		// Moving the shadow clock 15 minutes makes the timer due; the stepping lets it fire and
		// pause.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
		stepUntil(() -> service().getState() == 5);
		int heard = spoken().size();
		// Once paused by the timer, nothing more is spoken.
		host.run(200, 200);
		assertEquals(heard, spoken().size());

		// A chapter of the catalog plays at once: the offline voice needs no mobile-data confirm.
		tap(R.id.audio_catalog);
		int shown = ShadowDialog.getShownDialogs().size();
		pick("第3章 三体之3");
		waitFor(() -> spoken().contains("第3章第1段。"));
		// An unchanged count of shown dialogs proves no mobile-data confirm appeared.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		tap(R.id.btn_back);
		waitFor(() -> host.current() == main);
		// Leaving the reader while playing keeps the player session alive.
		assertTrue(PlayerService.hasSession());
	}

	@Test
	public void theReaderSwitchesBetweenReadingAndListeningAndOffersTtsPastTheAudio() throws Exception
	{
		// On Wi-Fi nothing asks before playing.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is active, so no mobile-data confirm is expected.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1}");
		BookView page = (BookView) reader.findViewById(R.id.book_view);
		waitFor(() -> page.getCurrentPage() != null);
		// Volume down turns the page; the wait also needs the offset saved to the record.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		waitFor(() -> page.getCurrentPageIndex() == 1 && BuyRecordManager.getInstance().findBook("b1").getReadTextChapterOffset() > 0);
		TextChapter chapter = page.getCurrentChapter();
		int start = page.getCurrentPage().startPosition;
		tap(R.id.menu_listen);
		stepUntil(() -> spoken().size() >= 3 && litSentence().equals(last(spoken())));
		assertEquals(View.GONE, page.getVisibility());
		// Speech starts at the sentence holding the first offset of the page that was read.
		assertEquals(chapter.getSentenceByOffset(start), spoken().get(0));
		String lit = litSentence();
		tap(R.id.btn_more);
		pick("阅读原文");
		// endPosition is inclusive, hence the + 1 in the substring.
		waitFor(() -> page.getVisibility() == View.VISIBLE && page.getCurrentPage() != null && page.getCurrentChapter().content()
				.substring(page.getCurrentPage().startPosition, page.getCurrentPage().endPosition + 1).contains(lit));
		assertFalse(PlayerService.hasSession());
		host.close();

		// 活着's audio ends in its second chapter; its third is offered to be read aloud when it opens again.
		open("{bookId:'b2',name:'活着',visibility:true,lastReadTime:4102444800000,readType:2,hasAudio:true,readTextChapterId:2,listenTime:3800}");
		dialog("本书已播放完毕").findViewById(R.id.centerBtn).performClick();
		reader.onBackPressed();
		waitFor(() -> host.current() == main);
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		// Reopening the book triggers the offer kept from the finished audio.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// While the offer stands the audio waits, unplayed.
		Dialog offer = dialog("本书音频已播完，是否用语音朗读继续收听？");
		waitFor(() -> PlaybackManager.getInstance().isPrepared());
		// The audio is prepared but held while the offer stands.
		assertFalse(PlaybackManager.getInstance().isPlaying());
		offer.findViewById(R.id.rightBtn).performClick();
		waitFor(() -> spoken().contains("第3章第1段。"));
		// Accepting the offer clears the kept book id and switches the record to speech.
		assertEquals("", PreferenceUtils.getInstance().getString("audio_to_tts_book_id"));
		assertEquals(Book.BOOK_READ_TYPE_TTS, BuyRecordManager.getInstance().findBook("b2").getReadType());
	}

	@Test
	public void theMainScreensPlayButtonGoesOnWithTheLastListen() throws Exception
	{
		// An empty last book makes the play button show the toast that nothing has been listened
		// to.
		ListenPrefs.getInstance().putString("book", "");
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		waitFor(() -> tabs.getChildCount() == 2);
		main.findViewById(R.id.main_play_button).performClick();
		waitFor(() -> "还没有收听过的书".equals(ShadowToast.getTextOfLatestToast()));
		host.close();

		open("{bookId:'b3',name:'平凡的世界',visibility:true,lastReadTime:1,readType:3}");
		confirm(true);
		stepUntil(() -> spoken().size() >= 2 && litSentence().equals(last(spoken())));
		tap(R.id.play_pause_btn);
		String paused = litSentence();
		int heard = spoken().size();
		reader.onBackPressed();
		waitFor(() -> host.current() == main);
		// The shelf tab hides the play button; the first tab shows it.
		assertEquals(View.GONE, main.findViewById(R.id.main_play_button).getVisibility());
		((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
		main.findViewById(R.id.main_play_button).performClick();
		waitFor(() -> host.current() instanceof BookReadActivity2_ && spoken().size() > heard);
		// A start from the play button is marked as a shortcut in the reader's intent.
		assertEquals("from_shortcut", host.current().getIntent().getStringExtra("from"));
		// Speech goes on from the sentence lit at the pause.
		assertEquals(paused, spoken().get(heard));
	}
}
