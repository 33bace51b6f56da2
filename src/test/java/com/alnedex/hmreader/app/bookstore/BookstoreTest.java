/*
 * Drives the launched app against the stub server to check the bookstore tab. Each test opens the
 * app through start(), waits for channel text with waitFor, then taps tabs or dialog buttons and
 * inspects the results through pageUrl and dialogShown. setUp clears the server's request log, the
 * saved config and Robolectric's dialog record, so no test depends on one run before it. tearDown
 * closes the host that start() opened, and every test here calls start() first.
 */
package com.alnedex.hmreader.app.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.dialog.ActivityDialog;
import com.alnedex.hmreader.common.dialog.CountdownDialog;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.iflytek.util.common.IflyHelper;

import host.AndroidHost;
import host.Frames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.HmServer;
import stubserver.StubServer;

/**
 * The bookstore tab: a channel's page loads when its tab is chosen, the activity the server offers
 * shows in a dialog, and channels that failed to load load again on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class BookstoreTest
{
	private StubServer server;
	private HmServer hm;
	private AndroidHost host;
	private FragmentActivity main;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		// hm holds the stub's per-test state, such as joined devices and outages, which tests seed
		// before acting or read afterwards.
		hm = HmServer.register(server);
		server.requests.clear();
		AppConfigUtil.updateConfig(null);
		// Robolectric's dialog record outlives a test, so it is reset here; otherwise dialogShown
		// could match a dialog left over from an earlier test.
		ShadowDialog.reset();
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	private void start() throws Exception
	{
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
	}

	private void waitFor(String text) throws Exception
	{
		// The awaited text doubles as the failure message, so a timeout names what never appeared.
		assertTrue(text, Frames.run(main, 20000, () -> AndroidHost.visibleText(main).contains(text)));
	}

	/** The address loaded by the page the pager made for position; null while it loaded none. */
	private String pageUrl(int position)
	{
		Fragment store = main.getSupportFragmentManager().getFragments().get(0);
		// The bookstore is taken as the activity's first fragment. Its pager tags each page as
		// android:switcher:<pager id>:<position>, the scheme FragmentPagerAdapter uses.
		Fragment page = store.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
		// The WebView is the page's second child. getLastLoadedUrl stays null until loadUrl is
		// called, which lets a test tell an unloaded page from a loaded one.
		return shadowOf((WebView) ((ViewGroup) page.getView()).getChildAt(1)).getLastLoadedUrl();
	}

	private Dialog dialogShown(Class<? extends Dialog> type) throws Exception
	{
		// Both the type and isShowing are checked, so neither a dialog of another type nor a
		// dismissed one ends the wait.
		assertTrue(Frames.run(main, 20000, () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void choosingAChannelTabLoadsThatChannelsPage() throws Exception
	{
		start();
		waitFor("排行");
		// The tab strip's first child holds one view per tab, so index 5 is the sixth channel.
		// Page files are numbered from 1, which gives hm-channel-6 for position 5.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(0);
		tabs.getChildAt(5).performClick();

		assertTrue(Frames.run(main, 5000, () -> pageUrl(5) != null));
		assertEquals(server.url("page/hm-channel-6.html"), pageUrl(5));
		// The page at position 4 exists beside the chosen one but has loaded nothing, which shows
		// that pages load only when chosen.
		assertNull(pageUrl(4));
	}

	@Test
	public void aRotatedBookstoreTurnsToAnotherChannel() throws Exception
	{
		start();
		waitFor("排行");
		// recreate yields a new activity, so main must be replaced before any view lookup.
		main = (FragmentActivity) host.recreate();
		waitFor("排行");
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(0);
		tabs.getChildAt(1).performClick();

		assertTrue(Frames.run(main, 5000, () -> pageUrl(1) != null));
		assertEquals(server.url("page/hm-channel-2.html"), pageUrl(1));
	}

	@Test
	public void theOfferedActivityShowsItsDialogAndJoiningItShowsTheTokensGained() throws Exception
	{
		start();
		Dialog offer = dialogShown(ActivityDialog.class);
		assertEquals("新人礼包", ((TextView) offer.findViewById(R.id.activity_name)).getText().toString());
		assertEquals("领取", ((TextView) offer.findViewById(R.id.activity_join)).getText().toString());

		offer.findViewById(R.id.activity_join).performClick();
		Dialog tokens = dialogShown(CountdownDialog.class);
		// The tokens gained are the text of the countdown dialog's first content child.
		assertEquals("10", ((TextView) ((ViewGroup) tokens.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// The stub records a join as the device id and the activity code, separated by a space.
		assertTrue(hm.joined.contains(IflyHelper.getDeviceId(main) + " A1001"));
		// The countdown dialog must close on its own.
		assertTrue(Frames.run(main, 5000, () -> !tokens.isShowing()));
	}

	@Test
	public void aRefusedJoinShowsTheServersReason() throws Exception
	{
		start();
		// Marking the device as already joined makes the stub refuse the join; the toast must then
		// carry the server's reason.
		hm.joined.add(IflyHelper.getDeviceId(main) + " A1001");
		dialogShown(ActivityDialog.class).findViewById(R.id.activity_join).performClick();

		assertTrue(Frames.run(main, 5000, () -> "已经参加过该活动".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void anActivityShownOnceIsNotOfferedAgain() throws Exception
	{
		start();
		Dialog offer = dialogShown(ActivityDialog.class);
		// The app is relaunched after the offer has shown. The activity info is still requested,
		// but no new dialog may appear, so the latest dialog must still be the first offer.
		host.close();
		server.requests.clear();
		start();
		waitFor("排行");
		// This wait's condition never holds; it only gives a second offer time to show before the
		// checks.
		Frames.run(main, 2000, () -> false);

		assertTrue(server.requests.contains("hm/activity/info"));
		assertSame(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void channelsThatFailToLoadLoadAgainOnATapOfTheError() throws Exception
	{
		// The channel list fails once, so the first load shows the error and the retry triggered
		// by the tap succeeds.
		hm.outages.put("hm/channels", 1);
		start();
		waitFor(main.getString(R.string.hm_load_failed));

		main.findViewById(R.id.loading_error).performClick();
		waitFor("排行");
	}
}
