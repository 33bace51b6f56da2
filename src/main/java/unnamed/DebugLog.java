/*
 * Writes debug text to the Android log under one tag. It records whether anything has been written
 * since the class loaded.
 */
package unnamed;

import android.util.Log;

/**
 * The network's debug trace, written to the system log.
 */
public class DebugLog
{
	private static final String TAG = "DebugLog";
	private static boolean started = false;

	public static boolean isStarted()
	{
		return started;
	}

	public static void log(String text)
	{
		log(text, null);
	}

	public static void log(String text, Throwable throwable)
	{
		// Set by every call, so isStarted turns true at the first logged line and stays true.
		started = true;
		Log.d(TAG, text, throwable);
	}

	public static void logBytes(byte[] bytes, String charsetName)
	{
		// A null charset name decodes the bytes as UTF-8.
		log(new String(bytes, java.nio.charset.Charset.forName(charsetName == null ? "UTF-8" : charsetName)), null);
	}
}
