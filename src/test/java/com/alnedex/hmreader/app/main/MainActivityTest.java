/*
 * Launches the app against the stub server and checks the main screen's start-up. Requests go to
 * config, then tabs, then channels; config failures are retried; tabs that fail reload on a tap;
 * and one press of back shows a tip. setUp clears the request log and the config before each test.
 * Each test calls start() before anything else, because tearDown closes the host that start()
 * opened. channelsShown waits for the channels and returns the first page's WebView.
 */
package com.alnedex.hmreader.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import host.AndroidHost;
import host.Frames;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's start: the main screen loads the config, then the tab list, and shows the bookstore with the
 * server's channels.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private StubServer server;
	private HmServer hm;
	private AndroidHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		hm = HmServer.register(server);
		server.requests.clear();
		// A new process: no config is known yet.
		AppConfigUtil.updateConfig(null);
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	private void start() throws Exception
	{
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (MainActivity) host.current();
	}

	/** Runs until the bookstore shows the server's channels; the first channel's web page. */
	private WebView channelsShown() throws Exception
	{
		// The text 排行 appears once the channels have loaded.
		assertTrue(Frames.run(main, 20000, () -> AndroidHost.visibleText(main).contains("排行")));
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.viewPager);
		// The pager's first child is taken as the first channel page, and its second child is that
		// page's WebView.
		return (WebView) ((ViewGroup) pages.getChildAt(0)).getChildAt(1);
	}

	@Test
	public void startLoadsTheConfigThenTheTabsAndShowsTheBookstoreWithItsChannels() throws Exception
	{
		start();
		WebView first = channelsShown();

		// indexOf gives the first request of each path, so these checks compare when each path was
		// first asked.
		assertTrue(server.requests.indexOf("hm/config") < server.requests.indexOf("hm/tabs"));
		assertTrue(server.requests.indexOf("hm/tabs") < server.requests.indexOf("hm/channels"));
		String text = AndroidHost.visibleText(main);
		// The visible text starts with the channel tabs and ends with the bottom tabs, each
		// followed by a newline.
		assertTrue(text, text.startsWith("精选\n男生\n女生\n出版\n"));
		assertTrue(text, text.endsWith("搜索\n书城\n书架\n听书\n"));
		// The channel's relative address is resolved against the config's page base.
		assertEquals(server.url("page/hm-channel-1.html"), shadowOf(first).getLastLoadedUrl());
	}

	@Test
	public void aFailingConfigIsRetriedAndThenApplied() throws Exception
	{
		// Two outages followed by a success mean the config is requested three times.
		hm.outages.put("hm/config", 2);
		start();
		WebView first = channelsShown();

		assertEquals(3, Collections.frequency(server.requests, "hm/config"));
		assertEquals(server.url("page/hm-channel-1.html"), shadowOf(first).getLastLoadedUrl());
	}

	@Test
	public void aConfigThatKeepsFailingIsTriedSixTimesAndTheLastSavedOneStaysInForce() throws Exception
	{
		start();
		channelsShown();
		// The first launch saves a config. The in-memory config is then cleared and the stub fails
		// every config request, so the second launch stops after six tries and still resolves the
		// channel page from the saved config.
		host.close();
		AppConfigUtil.updateConfig(null);
		server.requests.clear();
		hm.outages.put("hm/config", 100);
		start();
		WebView first = channelsShown();

		assertEquals(6, Collections.frequency(server.requests, "hm/config"));
		assertEquals(server.url("page/hm-channel-1.html"), shadowOf(first).getLastLoadedUrl());
	}

	@Test
	public void tabsThatFailToLoadAreLoadedAgainOnATap() throws Exception
	{
		// A single tabs outage shows the failed view; the retry triggered by the tap succeeds.
		hm.outages.put("hm/tabs", 1);
		start();
		View failed = main.findViewById(R.id.main_tabs_failed);
		assertTrue(Frames.run(main, 20000, () -> failed.isShown()));

		failed.performClick();
		channelsShown();
		assertFalse(failed.isShown());
	}

	@Test
	public void backOnceShowsTheExitTipAndStays() throws Exception
	{
		start();
		channelsShown();
		// Down and up are both sent, as in a real key press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
