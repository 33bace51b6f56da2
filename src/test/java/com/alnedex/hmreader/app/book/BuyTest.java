package com.alnedex.hmreader.app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.controller.BuyActivity_;
import com.alnedex.hmreader.app.common.JSInterface;
import com.alnedex.hmreader.app.common.controller.HMWebViewActivity_;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.common.base.BaseActivity;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import signin.SignInActivity;
import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's paid chapters from the reader, on the stub server's books (长河 B1001 charges 2 a chapter
 * from its third, 雪国来信 B1002 6 for the whole book, 5 on promotion, the VT9 book 围城 b4 1 a
 * chapter from its third): the buy screen, recharge, automatic buying and the batch download. A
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
		assertTrue(host.current() + " " + ShadowToast.getTextOfLatestToast(), host.runUntil(done, 20000));
	}

	/**
	 * Opens the book (JSON of its fields, kept on the shelf first) from P1's shelf in the reader;
	 * at a charged chapter the buy screen may be in front already.
	 */
	private void open(String json) throws Exception
	{
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
		host = AndroidHost.launch("com.alnedex.hmreader.");
		FragmentActivity main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		waitFor(() -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		waitFor(() -> grid.getChildCount() > 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(() -> host.current() instanceof BookReadActivity2_ || host.current() instanceof BuyActivity_);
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
}
