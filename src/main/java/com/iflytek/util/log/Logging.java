package com.iflytek.util.log;

import android.util.Log;

/**
 * Debug and info lines can be switched off; errors are always written.
 */
public class Logging
{
	private static boolean enabled = true;

	public static void setEnabled(boolean enable)
	{
		enabled = enable;
	}

	public static void d(String tag, String msg)
	{
		if (enabled)
		{
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg)
	{
		if (enabled)
		{
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}
}
