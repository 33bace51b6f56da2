/*
 * Keeps integer and string settings for the whole app in the private preferences file named
 * IflySetting, behind one lazily made shared instance. init must run before any read or write.
 */
package com.iflytek.util.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's settings, kept in one SharedPreferences file. A missing int reads 0 and a
 * missing string reads null.
 */
public class IflySetting
{
	private static IflySetting instance = null;

	private SharedPreferences preferences = null;

	public static synchronized IflySetting getInstance()
	{
		if (instance == null)
		{
			instance = new IflySetting();
		}
		return instance;
	}

	public void init(Context context)
	{
		preferences = context.getSharedPreferences("IflySetting", Context.MODE_PRIVATE);
	}

	public int getSetting(String key)
	{
		return preferences.getInt(key, 0);
	}

	public void setSetting(String key, int value)
	{
		// commit writes synchronously before returning, unlike apply, so the value is on disk once
		// setSetting returns.
		preferences.edit().putInt(key, value).commit();
	}

	public void setSetting(String key, String value)
	{
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key)
	{
		return preferences.getString(key, null);
	}
}
