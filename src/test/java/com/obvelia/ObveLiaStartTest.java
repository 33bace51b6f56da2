package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.setting.IflySetting;

import host.AndroidHost;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * P2's start: the splash registers, fetches the channel's page, authenticates and goes on to the
 * shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ObveLiaStartTest
{
	private StubServer server;
	private AndroidHost host;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		server.requests.clear();
		SystemInfo.isAuthenticated = false;
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	@Test
	public void splashRegistersAuthenticatesAndEndsOnTheShelf() throws Exception
	{
		host = AndroidHost.launch("com.obvelia.");

		assertTrue(host.runUntil(ObveLiaMainActivity.class, 0, 20000) instanceof ObveLiaMainActivity);
		host.run(1000, 5000);
		assertTrue(server.requests.contains("user/register.ajax"));
		assertTrue(server.requests.contains("page/welcome.html"));
		assertEquals(1, Collections.frequency(server.requests, "user/authenticate.ajax"));
		assertTrue(SystemInfo.isAuthenticated);
		assertTrue(AndroidHost.visibleText(host.current()).contains("书架上还没有书"));
	}

	@Test
	public void refusedAuthenticationIsRetriedThriceAndTheShelfStillOpens() throws Exception
	{
		IflySetting.getInstance().init(RuntimeEnvironment.getApplication());
		IflySetting.getInstance().setSetting("userAccount", "reader");
		IflySetting.getInstance().setSetting("userPassword", "wrong");
		host = AndroidHost.launch("com.obvelia.");

		assertTrue(host.runUntil(ObveLiaMainActivity.class, 0, 20000) instanceof ObveLiaMainActivity);
		host.run(12000, 30000);
		assertEquals(4, Collections.frequency(server.requests, "user/authenticate.ajax"));
		assertFalse(SystemInfo.isAuthenticated);
	}
}
