/*
 * Checks that the two broadcasts handled by the app's exception receiver switch the debug log off
 * and back on: a message logged while it is off is not recorded, and one logged after it is turned
 * back on is.
 */
package com.alnedex.hmreader.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.iflytek.util.log.Logging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The debug log switch: the manifest's ExceptionReceiver turns the log off and on again on its
 * two broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReceiverTest
{
	@After
	public void tearDown()
	{
		// Leaves logging on even when the test fails midway, so later tests in the same run still
		// log.
		Logging.setEnabled(true);
	}

	@Test
	public void broadcastsTurnTheDebugLogOffAndOn()
	{
		broadcast("action.close.exception.stacktrace");
		Logging.d("switch", "hidden");
		broadcast("action.open.exception.stacktrace");
		Logging.d("switch", "shown");
		// Only the message logged after the open broadcast is in the tag's log.
		assertEquals(1, ShadowLog.getLogsForTag("switch").size());
		assertEquals("shown", ShadowLog.getLogsForTag("switch").get(0).msg);
	}

	private static void broadcast(String action)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Idling the main looper runs the receiver before the next log call; without it the switch
		// would not yet have happened.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
