/*
 * Drives the app's main screen under Robolectric against a stub server: each test starts the app,
 * picks the second tab, and checks the book grid's cells, the dialogs, the local book store and
 * the server's records. start() sets host and main, and every grid helper reads from main, so
 * helpers work only after start(). setUp clears the stub server's request log and Robolectric's
 * dialog record before each test, and tearDown closes the last host started. Several tests close
 * the host, put books in the local store with keep(), and start again so the shelf reads the store
 * anew. Each wait asserts that Frames.run reports its condition met within a 20000 ms limit.
 */
package com.alnedex.hmreader.app.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.common.controller.HMWebViewActivity_;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.main.MainActivity;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.dialog.ActivityDialog;
import com.alnedex.hmreader.common.dialog.CountdownDialog;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.iflytek.util.common.IflyHelper;

import host.AndroidHost;
import host.Frames;

import java.util.Arrays;
import java.util.Collections;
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
 * P1's shelf tab, from P1's start: its books, tiles and add-book tile, opening a book, edit mode,
 * the activity banner and tiles, and the sync with the server; on an empty shelf and on a shelf of
 * several books.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest
{
	/**
	 * Grid text of a shelf with no stored books: three server tiles, then the add-book tile, whose
	 * empty name still gets its "|", which gives the closing "||".
	 */
	private static final String EMPTY_SHELF = "每日签到|活着|好书专题||";

	private StubServer server;
	private HmServer hm;
	private AndroidHost host;
	private FragmentActivity main;
	private String deviceId;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		hm = HmServer.register(server);
		// Drops the stub server's activity at index 2 before each test, so the shelf's tiles are
		// the ones left.
		hm.activities.remove(2);
		// Clears the request log so that checks such as contains("hm/book/info") or the count of
		// "hm/shelf/sync" see only this test's requests.
		server.requests.clear();
		AppConfigUtil.updateConfig(null);
		// Without this, alert() and dialogShown() could find a dialog left showing by an earlier
		// test.
		ShadowDialog.reset();
		// The server keys its shelves and join records by this id, as in deviceId + " A2001".
		deviceId = IflyHelper.getDeviceId(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown()
	{
		// Tests that close the host midway start a new one afterwards, so this closes the last one
		// started.
		host.close();
	}

	/** Starts P1 and chooses the shelf tab. */
	private void start() throws Exception
	{
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		// The second tab is clicked only once the tab bar has both children; clicking earlier
		// would find no child at index 1.
		waitFor(() -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
	}

	private void waitFor(Callable<Boolean> done) throws Exception
	{
		assertTrue(Frames.run(main, 20000, done));
	}

	/** The names in the shelf's cells, in order, each ended by "|"; the add-book tile has none. */
	private String names()
	{
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		StringBuilder names = new StringBuilder();
		// Only the grid's laid-out child views are read, so the string reflects the cells on
		// screen.
		for (int i = 0; i < grid.getChildCount(); i++)
		{
			names.append(((TextView) grid.getChildAt(i).findViewById(R.id.book_name)).getText()).append('|');
		}
		return names.toString();
	}

	private void shelfShows(String names) throws Exception
	{
		// The failure message is the grid's text at that moment, so a failed wait shows what the
		// shelf held.
		assertTrue(names(), Frames.run(main, 20000, () -> names().equals(names)));
	}

	private View cell(int position)
	{
		return ((GridView) main.findViewById(R.id.book_grid)).getChildAt(position);
	}

	private void tap(int position)
	{
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		// The position doubles as the item id for the click.
		grid.performItemClick(cell(position), position, position);
	}

	private void longPress(int position)
	{
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		// Calls the grid's long-click listener directly with the cell at that position, which puts
		// the shelf in edit mode.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(position), position, position);
	}

	private String text(int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The app's AlertDialog (com.iflytek.lab) in front, once it shows. */
	private Dialog alert() throws Exception
	{
		// Requiring leftBtn tells the app's alert apart from other dialogs, such as the activity
		// or countdown dialogs.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn) != null);
		return ShadowDialog.getLatestDialog();
	}

	private Dialog dialogShown(Class<? extends Dialog> type) throws Exception
	{
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The tokens a countdown dialog shows. */
	private static String tokens(Dialog countdown)
	{
		// The token count is the text of the first child of the dialog's content view.
		return ((TextView) ((ViewGroup) countdown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	private void back()
	{
		// A down then an up event make one back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Puts a book in the local store, as JSON of its fields. */
	private static void keep(String json)
	{
		// Gson's fromJson parses leniently, which lets the tests write single-quoted strings and
		// unquoted names; fields left out keep Book's defaults.
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
	}

	@Test
	public void theShelfShowsItsBooksByReadTimeThenTheServersTilesThenTheAddBookTile() throws Exception
	{
		start();
		shelfShows(EMPTY_SHELF);
		// Closing first means the books kept below are read only by the next start.
		host.close();

		keep("{bookId:'n1',name:'旧书',visibility:true,lastReadTime:1}");
		keep("{bookId:'n2',name:'听书',visibility:true,lastReadTime:2,readType:2}");
		keep("{bookId:'b2',name:'活着',visibility:true,lastReadTime:3}");
		// No visibility field, so this book stays off the grid even though its read time of 4 is
		// the latest.
		keep("{bookId:'n3',name:'只读过',lastReadTime:4}");
		start();
		// The tile of a book that is on the shelf (活着) is left out.
		shelfShows("活着|听书|旧书|每日签到|好书专题||");
		// Cell 1 is 听书, the book with readType 2; cell 2 is 旧书, which has no readType.
		assertEquals(View.VISIBLE, cell(1).findViewById(R.id.listen_tag).getVisibility());
		assertEquals(View.GONE, cell(2).findViewById(R.id.listen_tag).getVisibility());
		// The add-book tile's picture, which the adapter names by its number.
		waitFor(() -> ((SimpleDraweeView) cell(5).findViewById(R.id.msgImage)).getHierarchy().hasImage());
	}

	@Test
	public void openingABookSavesItsReadTimeAndTheAddBookTileOpensTheBookstore() throws Exception
	{
		start();
		shelfShows(EMPTY_SHELF);
		// On an empty shelf, positions 0 to 2 are the server tiles, so position 3 is the add-book
		// tile.
		tap(3);
		Fragment bookstore = main.getSupportFragmentManager().findFragmentByTag("bookstore");
		waitFor(() -> bookstore.isVisible() && !main.getSupportFragmentManager().findFragmentByTag("shelf").isVisible());
		host.close();

		keep("{bookId:'n1',name:'旧书',visibility:true,lastReadTime:1,updateStatus:true}");
		keep("{bookId:'n2',name:'新书',visibility:true,lastReadTime:2}");
		start();
		shelfShows("新书|旧书|每日签到|活着|好书专题||");
		// Taken just before the tap, so only a read time saved by the tap itself can pass the
		// wait.
		long before = System.currentTimeMillis();
		// Position 1 is 旧书 (n1), since 新书 with read time 2 sorts first.
		tap(1);
		waitFor(() -> BuyRecordManager.getInstance().findBook("n1").getLastReadTime() >= before);
		assertFalse(BuyRecordManager.getInstance().findBook("n1").getUpdateStatus());
	}

	@Test
	public void aBookOffTheShelfAsksToBeRemovedAndAJzBookIsAskedOfTheServerFirst() throws Exception
	{
		// The later read time puts this book at cell 0, and offShelf '1' should show its off-shelf
		// tag.
		keep("{bookId:'n4',name:'下架书',visibility:true,lastReadTime:2,offShelf:'1'}");
		keep("{bookId:'jz_9',name:'合作书',visibility:true,lastReadTime:1}");
		start();
		shelfShows("下架书|合作书|每日签到|活着|好书专题||");
		assertEquals(View.VISIBLE, cell(0).findViewById(R.id.off_shelf_tag).getVisibility());

		tap(0);
		Dialog removal = alert();
		assertEquals(main.getString(R.string.off_shelf_message), ((TextView) removal.findViewById(R.id.message)).getText().toString());
		// The right button confirms; the book must leave both the grid and the store.
		removal.findViewById(R.id.rightBtn).performClick();
		shelfShows("合作书|每日签到|活着|好书专题||");
		assertNull(BuyRecordManager.getInstance().findBook("n4"));

		// The server has no jz_9 on sale: it is off the shelf; not now keeps it.
		ShadowDialog.reset();
		// Dialogs were reset just before, so alert() waits for the dialog this tap raises, not the
		// removal dialog.
		tap(0);
		alert().findViewById(R.id.leftBtn).performClick();
		// The tap must have asked the server for the book's info; the left button then leaves jz_9
		// visible in the store.
		assertTrue(server.requests.contains("hm/book/info"));
		assertTrue(BuyRecordManager.getInstance().findBook("jz_9").isVisible());
	}

	@Test
	public void editModeCountsTheSelectionDeletesAfterTheConfirmAndBackLeavesIt() throws Exception
	{
		start();
		shelfShows(EMPTY_SHELF);
		View tabBar = main.findViewById(R.id.main_tabs);
		// Long-pressing the add-book tile on an empty shelf enters edit mode with one selected and
		// hides the tab bar.
		longPress(3);
		assertEquals("删除(1)", text(R.id.delete_selected));
		assertFalse(tabBar.isShown());
		back();
		assertTrue(tabBar.isShown());
		assertFalse(main.findViewById(R.id.edit_bottom_bar).isShown());
		host.close();

		keep("{bookId:'n1',name:'一',visibility:true,lastReadTime:3}");
		keep("{bookId:'n2',name:'二',visibility:true,lastReadTime:2}");
		keep("{bookId:'n3',name:'三',visibility:true,lastReadTime:1}");
		start();
		shelfShows("一|二|三|每日签到|活着|好书专题||");
		// Gives the server's shelf the three ids, so the deletion can be seen to reach the server.
		hm.shelf(deviceId).addAll(Arrays.asList("n1", "n2", "n3"));
		longPress(0);
		main.findViewById(R.id.select_all).performClick();
		// Select all counts six of the seven cells: three books and three tiles.
		assertEquals("删除(6)", text(R.id.delete_selected));
		// Back leaves edit mode and drops the selection; the next long press starts again from
		// one.
		back();
		longPress(0);
		waitFor(() -> cell(1).findViewById(R.id.delete_select).isShown());
		cell(1).findViewById(R.id.delete_select).performClick();
		// The long-pressed cell 0 plus cell 1 make two: 一 and 二.
		assertEquals("删除(2)", text(R.id.delete_selected));
		main.findViewById(R.id.delete_selected).performClick();
		// Here the left button confirms the deletion.
		alert().findViewById(R.id.leftBtn).performClick();

		shelfShows("三|每日签到|活着|好书专题||");
		assertTrue(main.findViewById(R.id.main_tabs).isShown());
		assertEquals("n3", BuyRecordManager.getInstance().getShelfBooks().get(0).getBookId());
		assertEquals(1, BuyRecordManager.getInstance().getShelfBooks().size());
		// The server's shelf for this device must end holding only n3.
		waitFor(() -> hm.shelves.get(deviceId).equals(Collections.singleton("n3")));
	}

	@Test
	public void theBannerAndASignInTileJoinTheirActivitiesAndATileIsJoinedOnce() throws Exception
	{
		start();
		shelfShows(EMPTY_SHELF);
		View banner = main.findViewById(R.id.activity_image);
		// The banner is clicked only once laid out with a height.
		waitFor(() -> banner.getHeight() > 0);
		banner.performClick();
		dialogShown(ActivityDialog.class).findViewById(R.id.activity_join).performClick();
		assertEquals("10", tokens(dialogShown(CountdownDialog.class)));
		// Joining from the banner dialog records the device with A2001 on the server and shows a
		// countdown of 10 tokens.
		assertTrue(hm.joined.contains(deviceId + " A2001"));

		ShadowDialog.reset();
		// Position 0 on an empty shelf is the sign-in tile; its join is recorded as 301 and shows
		// 5 tokens.
		tap(0);
		waitFor(() -> hm.oppJoined.contains(deviceId + " 301"));
		assertEquals("5", tokens(dialogShown(CountdownDialog.class)));
		// After the join, the sign-in tile leaves the shelf for this run.
		shelfShows("活着|好书专题||");
		host.close();

		start();
		shelfShows(EMPTY_SHELF);
		// After a restart the tile is back, but tapping it now only raises the already-claimed
		// toast.
		tap(0);
		waitFor(() -> "已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTopicTileOpensItsPageInTheWebPageScreen() throws Exception
	{
		start();
		shelfShows(EMPTY_SHELF);
		tap(2);
		// Waits up to 5000 ms for the web page screen, then checks the url and title its intent
		// carries.
		assertTrue(host.runUntil(() -> host.current() instanceof HMWebViewActivity_, 5000));
		assertEquals(AppConfigUtil.getAbsoluteLinkUrl("hm-topic.html"), host.current().getIntent().getStringExtra("url"));
		assertEquals("好书专题", host.current().getIntent().getStringExtra("title"));
	}

	@Test
	public void theShelfTakesTheServersBooksOnceADayAndRefreshesOnTheReadersBroadcast() throws Exception
	{
		// The server's shelf for this device holds b3, which shows as 平凡的世界 ahead of the tiles
		// after the sync.
		hm.shelf(deviceId).add("b3");
		start();
		shelfShows("平凡的世界|" + EMPTY_SHELF);
		host.close();

		keep("{bookId:'n1',name:'旧书',visibility:true,lastReadTime:1}");
		start();
		shelfShows("旧书|平凡的世界|" + EMPTY_SHELF);
		// Requests are cleared only in setUp, so one sync over both starts means the second start
		// did not sync again.
		assertEquals(1, Collections.frequency(server.requests, "hm/shelf/sync"));

		keep("{bookId:'n2',name:'新书',visibility:true,lastReadTime:2}");
		// keep() writes straight to the store; 新书 shows only after this refresh broadcast.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_SHELF));
		shelfShows("新书|旧书|平凡的世界|" + EMPTY_SHELF);
	}

	@Test
	public void aRotatedMainScreenShowsEachTabOnceAndStaysOnTheShelf() throws Exception
	{
		keep("{bookId:'n1',name:'旧书',visibility:true,lastReadTime:1}");
		start();
		shelfShows("旧书|" + EMPTY_SHELF);

		// recreate() gives a new activity, so main is reassigned for the helpers that read it.
		main = (FragmentActivity) host.recreate();
		shelfShows("旧书|" + EMPTY_SHELF);
		// Exactly two fragments after recreation: the tabs are not added a second time.
		assertEquals(2, main.getSupportFragmentManager().getFragments().size());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("shelf").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("bookstore").isVisible());
	}
}
