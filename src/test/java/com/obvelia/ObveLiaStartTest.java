/*
 * Robolectric tests of the program's start: each one launches a fresh AndroidHost and waits for
 * the shelf activity. They then count the requests the StubServer recorded and check
 * SystemInfo.isAuthenticated. One test wraps the server's authenticate handler to add an update
 * offer, and another seeds a stored account whose password is refused.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.setting.IflySetting;

import host.AndroidHost;

import java.util.Collections;

import org.json.JSONObject;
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
		// Clearing the shared request log makes the counts below cover only this test's start.
		server.requests.clear();
		// The static flag would otherwise still hold an earlier test's login.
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
		// Exactly one authenticate call happens on a normal start.
		assertEquals(1, Collections.frequency(server.requests, "user/authenticate.ajax"));
		assertTrue(SystemInfo.isAuthenticated);
		assertTrue(AndroidHost.visibleText(host.current()).contains("书架上还没有书"));
	}

	@Test
	public void anUpdateOfferedAsTheSplashTimesOutOpensOneShelf() throws Exception
	{
		IflySetting.getInstance().init(RuntimeEnvironment.getApplication());
		IflySetting.getInstance().setSetting("FIRST_START", 1);
		// Takes back the current handler so the wrapper below can build on its answer; the handler
		// is put back in finally.
		StubServer.Handler authenticate = server.handle("user/authenticate.ajax", null);
		// Adds a forced update offer for version 1.1 to the normal authenticate answer.
		server.handle("user/authenticate.ajax", form -> {
			JSONObject answer = new JSONObject(authenticate.answer(form));
			answer.getJSONObject("data").put("update", new JSONObject().put("isForce", "1")
					.put("url", server.url("download/reader.apk")).put("versionNo", "1.1"));
			return answer.toString();
		});
		try
		{
			host = AndroidHost.launch("com.obvelia.");
			assertTrue(host.runUntil(() -> server.requests.contains("user/authenticate.ajax"), 5000));
			// The main thread is busy while the answer and the splash's 1 s timer both come in.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
			assertTrue(host.runUntil(ObveLiaMainActivity.class, 0, 20000) instanceof ObveLiaMainActivity);
			host.run(1000, 5000);
			// With a single shelf open, back leaves it; a second shelf stacked under it would
			// still be current.
			host.current().onBackPressed();
			host.run(500, 2000);
			assertFalse(host.current() instanceof ObveLiaMainActivity);
		}
		finally
		{
			server.handle("user/authenticate.ajax", authenticate);
			SystemInfo.updateInfo = null;
		}
	}

	@Test
	public void refusedAuthenticationIsRetriedThriceAndTheShelfStillOpens() throws Exception
	{
		IflySetting.getInstance().init(RuntimeEnvironment.getApplication());
		IflySetting.getInstance().setSetting("userAccount", "reader");
		IflySetting.getInstance().setSetting("userPassword", "wrong");
		host = AndroidHost.launch("com.obvelia.");

		assertTrue(host.runUntil(ObveLiaMainActivity.class, 0, 20000) instanceof ObveLiaMainActivity);
		// One first attempt plus three retries gives four authenticate requests, and the user
		// stays unauthenticated.
		host.run(12000, 30000);
		assertEquals(4, Collections.frequency(server.requests, "user/authenticate.ajax"));
		assertFalse(SystemInfo.isAuthenticated);
	}
}
