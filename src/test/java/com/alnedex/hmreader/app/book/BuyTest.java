package com.alnedex.hmreader.app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.controller.BuyActivity_;
import com.alnedex.hmreader.app.common.JSInterface;
import com.alnedex.hmreader.app.common.controller.HMWebViewActivity_;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.common.cache.ChapterCacheManager;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.manager.AutoBuyManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.widget.BookView;
import com.google.gson.Gson;
import com.iflytek.drip.DripPay;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.util.common.IflyHelper;

import host.AndroidHost;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import signin.SignInActivity;
import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's paid chapters from the reader, on the stub server's books (长河 B1001 charges 2 a chapter
 * from its third, 雪国来信 B1002 6 for the whole book, 5 on promotion, the VT9 book 围城 b4 1 a
 * chapter from its eleventh): the buy screen, recharge, automatic buying and the batch download. A
 * balance grows only through a recharge the payment service was told of (the test's own call).
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest
{
	private StubServer server;
	private HmServer hm;
	private AndroidHost host;
	private String deviceId;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		hm = HmServer.register(server);
		hm.activities.remove(2);
		server.requests.clear();
		AppConfigUtil.updateConfig(null);
		AppConfigUtil.loggedIn = false;
		AppConfigUtil.account = null;
		ShadowDialog.reset();
		DripPay.approvePaymentsForTest(false);
		SignInActivity.signInForTest(null);
		PreferenceUtils.getInstance().putBoolean(ReaderConfig.KEY_FIRST_READ, true);
		deviceId = IflyHelper.getDeviceId(RuntimeEnvironment.getApplication());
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

	/**
	 * Opens the book (JSON of its fields, kept on the shelf first) from P1's shelf in the reader;
	 * at a charged chapter the buy screen may be in front already.
	 */
	private void open(String json) throws Exception
	{
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
		tapShelfCell(0);
		waitFor(() -> host.current() instanceof BookReadActivity2_ || host.current() instanceof BuyActivity_);
	}

	/** Starts P1 and taps a cell of its shelf once the server's tiles are there. */
	private void tapShelfCell(int position) throws Exception
	{
		host = AndroidHost.launch("com.alnedex.hmreader.");
		Activity main = host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		waitFor(() -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		// The add tile comes last; tiles kept from an earlier start may show before the server's.
		waitFor(() -> grid.getChildCount() > position + 1);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Signs in from the screen in front, as the sign-in service lets a test. */
	private void signIn() throws Exception
	{
		SignInActivity.signInForTest("u1");
		LoginHelper.start(host.current());
		waitFor(() -> AppConfigUtil.loggedIn);
	}

	/** A recharge of money that the payment service was told of, as the recharge page pays it. */
	private void credit(String money) throws Exception
	{
		hm.payOrder(hm.createOrder(money, "alipay").getString("orderNo"), deviceId);
	}

	private BookView bookView()
	{
		return (BookView) host.current().findViewById(R.id.book_view);
	}

	/** Waits for the reader to show the chapter (its place in the book) with its text. */
	private void showsText(String chapterIndex) throws Exception
	{
		waitFor(() -> host.current() instanceof BookReadActivity2_ && bookView().getCurrentChapter() != null
				&& chapterIndex.equals(bookView().getCurrentChapter().getChapterIndex()) && !bookView().getCurrentChapter().isUnpaid());
		assertTrue(bookView().getCurrentChapter().content().startsWith("第" + chapterIndex + "章第1段。"));
	}

	/** A tap on the page at the given shares of its width and height. */
	private void tap(float x, float y)
	{
		BookView view = bookView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
	}

	/**
	 * A tap on the right of the chapter's last page, once the page view holds the next chapter,
	 * which turns to it.
	 */
	private void pageOn() throws Exception
	{
		int next = bookView().getCurrentChapter().getChapterId() + 1;
		waitFor(() -> bookView().getChapter(next) != null);
		bookView().jumpToPage(bookView().getCurrentChapter().getChapterId(), bookView().getCurrentChapter().getPagesCount() - 1);
		tap(0.9f, 0.5f);
	}

	private int orders()
	{
		return Collections.frequency(server.requests, "hm/chapter/order");
	}

	private BuyActivity_ buyScreen() throws Exception
	{
		waitFor(() -> host.current() instanceof BuyActivity_ && ((TextView) host.current().findViewById(R.id.buy_balance)).getText().length() > 0);
		return (BuyActivity_) host.current();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The recharge page, paid for money or (null) left unpaid; an unpaid one is left with Back. */
	private void recharge(String money) throws Exception
	{
		waitFor(() -> host.current() instanceof HMWebViewActivity_);
		HMWebViewActivity_ page = (HMWebViewActivity_) host.current();
		assertEquals(AppConfigUtil.formatUrl("hm-recharge.html"), page.getIntent().getStringExtra("url").replace("?type=vt9", ""));
		JSONObject order = hm.createOrder(money == null ? "6" : money, "alipay");
		if (money != null)
		{
			DripPay.approvePaymentsForTest(true);
			hm.payOrder(order.getString("orderNo"), deviceId);
		}
		WebView web = (WebView) ((ViewGroup) page.getSupportFragmentManager().findFragmentById(R.id.fragment).getView()).getChildAt(1);
		((JSInterface) shadowOf(web).getJavascriptInterface("JSInterface")).pay(order.getString("orderNo"), order.getString("money"),
				order.getJSONObject("charge").toString());
		if (money == null)
		{
			waitFor(() -> "充值失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			page.onBackPressed();
			// The screen below gets the result before it takes a tap again.
			host.run(100, 2000);
		}
	}

	@Test
	public void aChargedChapterIsRefusedWithTooLittleBalanceAndBoughtAndShownOnceARechargeCoversIt() throws Exception
	{
		open("{bookId:'B1001',name:'长河',chargeMode:'1',startChargeChapter:'3',latestChapterCount:12,visibility:true,lastReadTime:1,readTextChapterId:3}");
		BuyActivity_ buy = buyScreen();
		assertEquals("价格：", text(buy, R.id.buy_price_label));
		assertEquals("2.00书币", text(buy, R.id.buy_price));
		assertEquals("余额：0.00书币", text(buy, R.id.buy_balance));
		assertEquals("充值并购买", text(buy, R.id.buy_pay));
		// This chapter, the next 5 at 10% off, the next 10 (all that are left) at 20% off.
		GridView scopes = (GridView) buy.findViewById(R.id.buy_scope_grid);
		assertEquals(3, scopes.getAdapter().getCount());

		// Too little balance: the tap recharges first; the payment service does not pay.
		buy.findViewById(R.id.buy_pay).performClick();
		recharge(null);
		waitFor(() -> host.current() == buy);
		assertEquals("充值并购买", text(buy, R.id.buy_pay));
		assertEquals(0.0, hm.balances.getOrDefault(deviceId, 0.0), 0);
		assertFalse(hm.ordered.contains(deviceId + " B1001 3"));

		// A paid recharge of 6: the screen buys the chapter at once, and the reader shows it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		buy.findViewById(R.id.buy_pay).performClick();
		recharge("6");
		showsText("3");
		assertEquals(4.0, hm.balances.get(deviceId), 0);
		assertTrue(hm.ordered.contains(deviceId + " B1001 3"));
		assertTrue(AutoBuyManager.getInstance().isAutoBuy("B1001"));
	}

	@Test
	public void withAutoBuyOnAChargedChapterIsBoughtWithoutAskingWhileTheBalanceCoversIt() throws Exception
	{
		AutoBuyInfo on = new AutoBuyInfo();
		on.setBookId("B1001");
		on.setSwitchValue("1");
		AutoBuyManager.getInstance().saveAutoBuyInfo(on);
		credit("4");
		open("{bookId:'B1001',name:'长河',chargeMode:'1',startChargeChapter:'3',latestChapterCount:12,visibility:true,lastReadTime:1,readTextChapterId:3}");
		showsText("3");
		assertEquals(2.0, hm.balances.get(deviceId), 0);
		assertTrue(hm.ordered.contains(deviceId + " B1001 3"));

		// The next chapter, held ahead unpaid, is ordered once turned to, and shown with no buy screen.
		pageOn();
		showsText("4");
		assertEquals(0.0, hm.balances.get(deviceId), 0);
		assertEquals(2, orders());

		// The balance is spent: the chapter after stays unshown when turned to, and the buy button
		// of its page orders it again; the server refuses.
		pageOn();
		waitFor(() -> "5".equals(bookView().getCurrentChapter().getChapterIndex()));
		tap(0.5f, 0.62f);
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(host.current() instanceof BookReadActivity2_);
		assertTrue(bookView().getCurrentChapter().isUnpaid());
		assertFalse(hm.ordered.contains(deviceId + " B1001 5"));
	}

	@Test
	public void theBuyScreenSellsTheNextChaptersAtTheirDiscountAndAWholeBookAtItsPromotion() throws Exception
	{
		credit("30");
		open("{bookId:'B1001',name:'长河',chargeMode:'1',startChargeChapter:'3',latestChapterCount:12,visibility:true,lastReadTime:1,readTextChapterId:3}");
		BuyActivity_ buy = buyScreen();
		GridView scopes = (GridView) buy.findViewById(R.id.buy_scope_grid);
		scopes.performItemClick(scopes.getChildAt(1), 1, 1);
		// The next 5 chapters: 10, 9 after their discount; a batch is not bought automatically.
		waitFor(() -> "9.00书币".equals(text(buy, R.id.buy_original_price)));
		assertEquals("10.00书币", text(buy, R.id.buy_price));
		assertTrue((((TextView) buy.findViewById(R.id.buy_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.VISIBLE, buy.findViewById(R.id.buy_batch_hint).getVisibility());
		assertEquals("购买", text(buy, R.id.buy_pay));
		buy.findViewById(R.id.buy_pay).performClick();
		showsText("3");
		assertEquals(21.0, hm.balances.get(deviceId), 0);
		assertTrue(hm.ordered.contains(deviceId + " B1001 7"));
		assertFalse(hm.ordered.contains(deviceId + " B1001 8"));
		assertEquals(null, AutoBuyManager.getInstance().getAutoBuyInfo("B1001"));
		host.close();

		// 雪国来信 charges by book from its second chapter, 6 on promotion for 5.
		open("{bookId:'B1002',name:'雪国来信',chargeMode:'2',startChargeChapter:'2',latestChapterCount:3,visibility:true,lastReadTime:4102444800000}");
		showsText("1");
		signIn();
		// Turned to, the charged chapter held ahead opens the buy screen.
		pageOn();
		BuyActivity_ book = buyScreen();
		assertEquals("全本价格：", text(book, R.id.buy_price_label));
		assertEquals("5.00书币", text(book, R.id.buy_original_price));
		assertEquals(View.GONE, book.findViewById(R.id.buy_scope_grid).getVisibility());
		assertEquals("购买全本", text(book, R.id.buy_pay));
		book.findViewById(R.id.buy_pay).performClick();
		showsText("2");
		assertEquals(16.0, hm.balances.get(deviceId), 0);
		assertTrue(hm.ordered.contains(deviceId + " B1002 3"));
		// The order paid the chapter held ahead too: it shows its text, with no second order.
		int orders = orders();
		pageOn();
		showsText("3");
		assertEquals(orders, orders());
		assertEquals(16.0, hm.balances.get(deviceId), 0);
	}

	@Test
	public void theBatchDownloadFetchesFreeChaptersAfterTheMobileDataWarningAndChargedOnesOncePaid() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		open("{bookId:'b4',name:'围城',chargeSys:'1',chargeMode:'1',startChargeChapter:'11',price:'1',latestChapterCount:20,visibility:true,lastReadTime:1}");
		showsText("1");
		signIn();
		// The reader keeps the next five chapters ahead.
		waitFor(() -> {
			for (int chapter = 2; chapter <= 6; chapter++)
			{
				if (!ChapterCacheManager.getInstance().isChapterCached("b4", chapter))
				{
					return false;
				}
			}
			return true;
		});
		Dialog download = openDownload();
		// The sizes: the free chapters, 5, 10 and all 20, picked as the first 5 are kept already;
		// the 20 have 10 to pay, 10 at 20% off 8.
		GridView sizes = (GridView) download.findViewById(R.id.batch_chapter_grid);
		assertEquals(4, sizes.getAdapter().getCount());
		waitFor(() -> "8.00点".equals(text(download, R.id.batch_original_price)));
		assertEquals("10章需购买", text(download, R.id.batch_count));
		assertEquals("余额：0.00点", text(download, R.id.batch_balance));
		assertEquals("充值并购买", text(download, R.id.batch_download));

		// The free chapters, over mobile data after its warning.
		sizes.performItemClick(sizes.getChildAt(0), 0, 0);
		assertEquals("下载", text(download, R.id.batch_download));
		download.findViewById(R.id.batch_download).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != download);
		assertEquals("流量提醒", text(ShadowDialog.getLatestDialog(), R.id.title));
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		waitFor(() -> !download.isShowing());
		assertTrue(ChapterCacheManager.getInstance().isChapterCached("b4", 10));
		assertFalse(ChapterCacheManager.getInstance().isChapterCached("b4", 11));

		// All 20: recharging first; unpaid, nothing is bought; paid, they are bought and fetched.
		Dialog paid = openDownload();
		waitFor(() -> "充值并购买".equals(text(paid, R.id.batch_download)));
		paid.findViewById(R.id.batch_download).performClick();
		recharge(null);
		assertEquals(0, orders());
		paid.findViewById(R.id.batch_download).performClick();
		recharge("30");
		waitFor(() -> !paid.isShowing());
		assertEquals(22.0, hm.balances.get(deviceId), 0);
		assertTrue(ChapterCacheManager.getInstance().isChapterCached("b4", 20));
	}

	/** The read menu's download, and the batch download dialog it opens. */
	private Dialog openDownload() throws Exception
	{
		ShadowDialog.reset();
		tap(0.5f, 0.5f);
		host.current().findViewById(R.id.menu_download).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.batch_download) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void aRechargeTileOnTheShelfOpensTheRechargePage() throws Exception
	{
		JSONObject tile = new JSONObject().put("type", 2).put("activity", new JSONObject().put("id", 304).put("type", 4).put("title", "充值").put("linkUrl", "recharge").put("iconUrl", "recharge.png"));
		hm.positions.getJSONObject(0).getJSONArray("posContent").put(tile);
		tapShelfCell(3);
		recharge(null);
		assertFalse(host.current() instanceof HMWebViewActivity_);
	}
}
