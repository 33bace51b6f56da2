/*
 * Launches the app against the stub server and drives its web page screen by calling the page's
 * JavaScript bridge object directly, as a page's script would. It then checks the screens started,
 * toasts, dialogs, stats events and the requests the stub saw. setUp resets the server, the stats
 * baseline, the login state, payment approval, the sign-in result and the dialog record, then
 * waits until a config is known, so each test starts on the main screen as a guest. Pages are
 * opened with openPage or openRecharge and found with pageOver; bridge reaches the object
 * registered on a page's WebView.
 */
package com.alnedex.hmreader.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.book.controller.BookDetailActivity;
import com.alnedex.hmreader.app.book.controller.RecommendWebActivity;
import com.alnedex.hmreader.app.common.controller.HMWebViewActivity_;
import com.alnedex.hmreader.app.common.controller.WebViewActivity;
import com.alnedex.hmreader.common.download.Downloads;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.DownloadHelper;
import com.iflytek.drip.DripPay;
import com.iflytek.statssdk.Logger;
import com.iflytek.util.common.IflyHelper;

import host.AndroidHost;
import host.Frames;

import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import signin.SignInActivity;
import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's web page screen over the running app: its starters, and what its pages ask of the JS
 * bridge (recharge, sign-in, ad content, ad downloads), each call made as the page's script makes
 * it; and the book detail screen, as an activity of the shelf opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private HmServer hm;
	private AndroidHost host;
	private Activity main;
	private int eventsBefore;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		hm = HmServer.register(server);
		hm.activities.clear();
		server.requests.clear();
		// Stats events build up across tests, so logged only looks at events after this index.
		eventsBefore = Logger.getEvents().size();
		AppConfigUtil.updateConfig(null);
		AppConfigUtil.loggedIn = false;
		AppConfigUtil.account = null;
		// Payments are refused unless a test approves them.
		DripPay.approvePaymentsForTest(false);
		SignInActivity.signInForTest(null);
		ShadowDialog.reset();
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = host.current();
		// Waiting for the config means every test starts from a settled main screen.
		assertTrue(host.runUntil(() -> AppConfigUtil.getConfig() != null, 20000));
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	/** The screen in front once it is a web page screen other than below. */
	private HMWebViewActivity_ pageOver(Activity below) throws Exception
	{
		// The new screen must differ from below. A page opened from another page screen leaves the
		// older one in front until the new one starts.
		assertTrue(host.runUntil(() -> host.current() instanceof HMWebViewActivity_ && host.current() != below, 10000));
		return (HMWebViewActivity_) host.current();
	}

	private HMWebViewActivity_ openPage(String title, String page) throws Exception
	{
		WebViewActivity.startWebViewWithTitle(main, title, server.url("page/" + page));
		return pageOver(main);
	}

	private static WebView webView(Activity page)
	{
		// The page sits in the fragment with id fragment, and its view's second child is the
		// WebView.
		return (WebView) ((ViewGroup) ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.fragment).getView()).getChildAt(1);
	}

	private static JSInterface bridge(Activity page)
	{
		// Robolectric's WebView shadow keeps the objects added with addJavascriptInterface; the
		// page's bridge is the one named JSInterface.
		return (JSInterface) shadowOf(webView(page)).getJavascriptInterface("JSInterface");
	}

	/** The recharge page that the "mine" page opens, as its 充值 link does. */
	private HMWebViewActivity_ openRecharge(HMWebViewActivity_ mine) throws Exception
	{
		bridge(mine).openRecharge("充值", server.url("page/hm-recharge.html"));
		return pageOver(mine);
	}

	/** What the recharge page's script does for an amount: it makes the order, then pays its charge. */
	private String pay(HMWebViewActivity_ recharge, String money, String channel, boolean paidAtServer) throws Exception
	{
		// The order is created at the stub directly. With paidAtServer set, the stub marks it paid
		// for this device before the app learns of it, so the app's later sync finds it either
		// paid or unpaid.
		JSONObject order = hm.createOrder(money, channel);
		if (paidAtServer)
		{
			hm.payOrder(order.getString("orderNo"), IflyHelper.getDeviceId(app));
		}
		// The charge reaches the bridge as JSON text, the form a script would pass.
		bridge(recharge).pay(order.getString("orderNo"), money, order.getJSONObject("charge").toString());
		return order.getString("orderNo");
	}

	/** Whether this test logged a stats event with each of the parts. */
	private boolean logged(String... parts)
	{
		// An event matches only if it contains every part. With no parts, any event logged after
		// eventsBefore matches.
		for (String logged : Logger.getEvents().subList(eventsBefore, Logger.getEvents().size()))
		{
			boolean all = true;
			for (String part : parts)
			{
				all &= logged.contains(part);
			}
			if (all)
			{
				return true;
			}
		}
		return false;
	}

	/** The app's AlertDialog once it shows (a loading dialog may show before it). */
	private Dialog dialogShown() throws Exception
	{
		// Checking for the message view tells the app's AlertDialog apart from an earlier loading
		// dialog.
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(com.iflytek.lab.R.id.message) != null, 5000));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void eachStarterOpensTheWebPageScreenWithItsTitleAndPage() throws Exception
	{
		HMWebViewActivity_ mine = openPage("我的", "hm-mine.html");
		assertTrue(AndroidHost.visibleText(mine).contains("我的"));
		assertEquals(server.url("page/hm-mine.html"), shadowOf(webView(mine)).getLastLoadedUrl());

		ActivityInfo info = new ActivityInfo();
		info.setCode("A7");
		// The page path joins page type and title with a slash, as asserted below.
		WebViewActivity.startWebViewWithActivity(mine, "专题", server.url("page/hm-channel-2.html"), "PAGE_TOPIC", "7", info);
		HMWebViewActivity_ topic = pageOver(mine);
		assertEquals(server.url("page/hm-channel-2.html"), shadowOf(webView(topic)).getLastLoadedUrl());
		assertEquals("A7", topic.getPageActivityInfo().getCode());
		assertEquals("PAGE_TOPIC/专题", topic.getPagePath());

		// The screen also answers an implicit intent whose action is the package name followed by
		// .HM_WEBVIEW.
		Intent byAction = new Intent(app.getPackageName() + ".HM_WEBVIEW");
		assertEquals(HMWebViewActivity_.class.getName(), app.getPackageManager().resolveActivity(byAction, 0).activityInfo.name);
	}

	@Test
	public void aRecommendationOpensItsPageInTheWebPageScreen() throws Exception
	{
		TextBooksRecommendedInfo info = new TextBooksRecommendedInfo();
		info.setBookId("B1001");
		RecommendWebActivity.start(main, server.url("page/hm-channel-3.html"), info);
		HMWebViewActivity_ page = pageOver(main);

		assertTrue(AndroidHost.visibleText(page).contains(page.getString(R.string.book_recommend)));
		assertEquals(server.url("page/hm-channel-3.html"), shadowOf(webView(page)).getLastLoadedUrl());
	}

	@Test
	public void anUnpaidChargeShowsTheFailureAndSyncsNothing() throws Exception
	{
		HMWebViewActivity_ recharge = openRecharge(openPage("我的", "hm-mine.html"));
		pay(recharge, "6", "alipay", false);

		String failed = recharge.getString(R.string.recharge_fail_tips);
		assertTrue(host.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Event FT11006 records the unpaid error, and alipay is logged as channel 2.
		assertTrue(logged("FT11006", "i_recharge_result=" + DripPay.ERROR_UNPAID, "i_recharge_channel=2"));
		// Since the payment failed, no order sync reaches the server and the page stays open.
		assertFalse(server.requests.contains("hm/order/sync"));
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void aPaidRechargeSyncsTheOrderLoadsTheBalanceAndClosesThePage() throws Exception
	{
		HMWebViewActivity_ recharge = openRecharge(openPage("我的", "hm-mine.html"));
		DripPay.approvePaymentsForTest(true);
		pay(recharge, "30", "wxpay", true);

		assertTrue(host.runUntil(() -> recharge.isFinishing(), 10000));
		assertEquals(20, shadowOf(recharge).getResultCode());
		// The amount is logged with two decimals, so 30 becomes 30.00, and wxpay is logged as
		// channel 3.
		assertTrue(host.runUntil(() -> logged("FT11006", "i_recharge_result=success", "i_recharge_channel=3", "c_recharge_amount=30.00"), 5000));
		assertTrue(server.requests.contains("hm/balance"));
		// The bridge's loadingDialog must be gone once the flow ends.
		assertFalse(bridge(recharge).loadingDialog.isShowing());
	}

	@Test
	public void aPaymentTheServerHasNotSeenLeavesThePageOpen() throws Exception
	{
		HMWebViewActivity_ recharge = openRecharge(openPage("我的", "hm-mine.html"));
		DripPay.approvePaymentsForTest(true);
		// The payment is approved but the order is not marked paid at the stub. The sync still
		// runs, yet the page stays open.
		pay(recharge, "6", "alipay", false);

		assertTrue(host.runUntil(() -> server.requests.contains("hm/order/sync") && !bridge(recharge).loadingDialog.isShowing(), 10000));
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void aGuestsPaidRechargeAsksToLogInAndTheButtonOpensSignIn() throws Exception
	{
		HMWebViewActivity_ mine = openPage("我的", "hm-mine.html");
		HMWebViewActivity_ recharge = openRecharge(mine);
		DripPay.approvePaymentsForTest(true);
		pay(recharge, "6", "alipay", true);

		// A guest who paid is asked to log in, and the center button opens sign-in. Finishing
		// sign-in with no user returns to the mine page, still logged out.
		Dialog askLogin = dialogShown();
		assertEquals(mine.getString(R.string.recharge_done_no_login_tips),
				((TextView) askLogin.findViewById(com.iflytek.lab.R.id.message)).getText().toString());
		askLogin.findViewById(com.iflytek.lab.R.id.centerBtn).performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof SignInActivity, 5000));
		host.current().finish();
		// Arriving at mine rather than recharge shows the recharge page had closed.
		assertTrue(host.runUntil(() -> host.current() == mine, 5000));
		assertFalse(AppConfigUtil.loggedIn);
	}

	@Test
	public void aSignedInUsersPaidRechargeShowsTheDoneToastAndKeepsTheBalance() throws Exception
	{
		HMWebViewActivity_ mine = openPage("我的", "hm-mine.html");
		// The next sign-in yields user u1, and the bridge's login call starts it.
		SignInActivity.signInForTest("u1");
		bridge(mine).login();
		assertTrue(host.runUntil(() -> AppConfigUtil.loggedIn, 5000));

		DripPay.approvePaymentsForTest(true);
		pay(openRecharge(mine), "6", "alipay", true);
		String done = mine.getString(R.string.recharge_done_tips);
		assertTrue(host.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The balance after a 6 recharge reads as the string 6.0.
		assertTrue(host.runUntil(() -> "6.0".equals(AppConfigUtil.account.getBalance()), 5000));
		// No "log in?" dialog (only the recharge page's loading dialog).
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
	}

	@Test
	public void adContentGoesBackIntoThePageThroughItsCallback() throws Exception
	{
		HMWebViewActivity_ mine = openPage("我的", "hm-mine.html");
		WebView view = webView(mine);
		for (String position : new String[] { "P1", "P2" })
		{
			bridge(mine).getAdContent(position);
			// The stub's ad content is URL-encoded into the script call, so the exact string built
			// here must match the last loaded URL.
			String call = "javascript:adContentCallback('" + URLEncoder.encode(hm.adContents.get(position).toString(), "UTF-8") + "')";
			assertTrue(position, host.runUntil(() -> call.equals(shadowOf(view).getLastLoadedUrl()), 5000));
		}
		String last = shadowOf(view).getLastLoadedUrl();
		// The stub has no content for P9, so no callback may load; the last URL stays the one from
		// P2.
		bridge(mine).getAdContent("P9");
		host.runUntil(() -> false, 1000);
		assertEquals(last, shadowOf(view).getLastLoadedUrl());
	}

	/** Asks for an ad's app as the page does, and confirms the dialog. */
	private void downloadAd(Activity page, String url) throws Exception
	{
		// Resetting the dialog record and the started-activity queue lets a test call downloadAd
		// twice and check each round on its own.
		ShadowDialog.reset();
		shadowOf(app).clearNextStartedActivities();
		bridge(page).downloadAd(new JSONObject().put("title", "下载星海游戏？").put("url", url).put("packageName", "com.example.game").toString());
		Dialog ask = dialogShown();
		assertEquals("下载星海游戏？", ((TextView) ask.findViewById(com.iflytek.lab.R.id.message)).getText().toString());
		// The right button confirms the download.
		ask.findViewById(com.iflytek.lab.R.id.rightBtn).performClick();
	}

	/** The install screen started once the download is there. */
	private Intent installed(Activity page) throws Exception
	{
		// Peeking leaves the intent queued, so the next line can take it.
		assertTrue(Frames.run(page, 5000, () -> shadowOf(app).peekNextStartedActivity() != null));
		return shadowOf(app).getNextStartedActivity();
	}

	private int status(String url)
	{
		try (Cursor row = app.getContentResolver().query(Downloads.CONTENT_URI, null, "uri=?", new String[] { url }, null))
		{
			// Returns the status column of the provider row for this URI, or -1 when no row
			// exists. The try-with-resources block closes the cursor.
			return row.moveToFirst() ? row.getInt(row.getColumnIndex("status")) : -1;
		}
	}

	@Test
	public void anAdsAppIsDownloadedByTheAppsProviderAndInstalledOnceItIsThere() throws Exception
	{
		HMWebViewActivity_ mine = openPage("我的", "hm-mine.html");
		String apk = server.url("page/hm-game.apk");
		downloadAd(mine, apk);
		Intent install = installed(mine);
		assertEquals(mine.getString(R.string.downloading_ad_apk), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The apk is saved under a temp folder and named after the package.
		assertTrue(install.getData().getPath().endsWith("/temp/com.example.game.apk"));
		assertTrue(DownloadHelper.isDownloaded(mine, apk, "com.example.game.apk"));

		// A second request finds the file already there and installs it again; the stub saw only
		// one fetch of the apk.
		downloadAd(mine, apk);
		assertEquals(install.getData(), installed(mine).getData());
		assertEquals(1, Collections.frequency(server.requests, "page/hm-game.apk"));
	}

	@Test
	public void aDownloadTheServerRefusesIsMarkedSoAndNotInstalled() throws Exception
	{
		HMWebViewActivity_ mine = openPage("我的", "hm-mine.html");
		String missing = server.url("page/hm-missing.apk");
		downloadAd(mine, missing);

		// The provider row records the server's 404 as its status.
		assertTrue(Frames.run(mine, 5000, () -> status(missing) == 404));
		// A wait that never succeeds, giving any install that would follow time to start before
		// the checks.
		Frames.run(mine, 500, () -> false);
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertFalse(DownloadHelper.isDownloaded(mine, missing, "com.example.game.apk"));
	}

	private BookDetailActivity openDetail(String bookId) throws Exception
	{
		Activity below = host.current();
		BookDetailActivity.start(below, bookId, null);
		// The new screen must differ from below because the test opens two details in a row.
		assertTrue(host.runUntil(() -> host.current() instanceof BookDetailActivity && host.current() != below, 10000));
		return (BookDetailActivity) host.current();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailShowsTheBookTheServerDescribes() throws Exception
	{
		for (String bookId : new String[] { "B1001", "B1002" })
		{
			BookDetailActivity detail = openDetail(bookId);
			JSONObject book = hm.books.get(bookId);
			// A visible read button is taken as the book having loaded.
			assertTrue(bookId, host.runUntil(() -> detail.findViewById(R.id.book_read).isShown(), 5000));
			assertEquals(book.getString("name"), text(detail, R.id.book_name));
			assertEquals(book.getString("author"), text(detail, R.id.book_author));
			assertEquals(book.getString("name"), detail.getTitle().toString());
		}
	}

	@Test
	public void aBookTheServerDoesNotKnowShowsWhyAndATapLoadsItAgain() throws Exception
	{
		BookDetailActivity detail = openDetail("B2001");
		// The stub does not know B2001, so the server's reason shows as a toast and the state line
		// shows the load-failed text.
		assertTrue(host.runUntil(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(main.getString(R.string.hm_load_failed), text(detail, R.id.book_state));
		assertEquals(View.GONE, detail.findViewById(R.id.book_read).getVisibility());

		// Adding the book to the stub makes the retry triggered by the tap succeed, which hides
		// the state line.
		hm.books.put("B2001", new JSONObject().put("bookId", "B2001").put("name", "晚潮").put("author", "林汐"));
		detail.findViewById(R.id.book_state).performClick();
		assertTrue(host.runUntil(() -> "晚潮".equals(text(detail, R.id.book_name)), 5000));
		assertEquals(View.GONE, detail.findViewById(R.id.book_state).getVisibility());
	}
}
