package com.iflytek.util.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IflyHelper
{
	private static boolean debug = false;
	private static String packageName;

	/** Called once by the Application: remembers whether this is a debuggable build (isDebug) and the app's package. */
	public static void init(Context context)
	{
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		packageName = context.getPackageName();
	}

	public static boolean isDebug()
	{
		return debug;
	}

	public static boolean isConnectNetwork(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The device's id for the server: the Android id, "" when the system has none. */
	public static String getDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Opens the screen a deep link names, in a new task. */
	public static void deepLinkStartActivity(Context context, String deepLink)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The text in UTF-8 URL encoding, as a query value. */
	public static String urlEncode(String text)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(text), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String getPackageName()
	{
		return packageName;
	}

	public static boolean isWifiConnect(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Whether an app of the given package is installed. */
	public static boolean isInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
