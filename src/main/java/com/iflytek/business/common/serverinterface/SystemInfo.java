package com.iflytek.business.common.serverinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.iflytek.util.setting.IflySetting;

import java.io.File;

import unnamed.DimenIds;
import unnamed.PageStyle;
import unnamed.PluginConstants;
import unnamed.ResourceTypes;
import unnamed.R;

/**
 * The plugin's global state: the user, what the server said at authentication, and the screen.
 */
public class SystemInfo
{
	public static class UpdateInfo
	{
		public boolean forceUpdate = false;
		public String updateUrl = null;
		public String updateVersion = null;
		public String updateMessage = null;
	}

	public static class ResourceInfo
	{
		public String resourceUrl = null;
		public String resourceVersion = null;
	}

	public static String pluginUserlID = null;
	public static String userAccount = null;
	public static String userPassword = null;
	public static String pluginToken = null;
	public static String userAgent = null;
	public static String channelID = "1000";
	public static String pluginChannelID = "1000";
	/** The update version the user was last told about. */
	public static String updateVersion = null;
	public static String resourceVersion = null;
	public static String startImageUrl = null;

	/** 0 none, 1 phone and code, 3 account and password. */
	public static int loginType = 0;
	/** A push switch value still to be saved; -1 when there is none. */
	public static int pushSwitch = -1;
	/** 1 while the SMS notice is due, 2 once shown. */
	public static int showSendSMSDialog = 0;
	public static int pluginSupportFeeType = 0;

	public static boolean isAuthenticated = false;
	public static boolean firstStart = false;
	public static boolean showUpdateMessage = false;

	public static UpdateInfo updateInfo = null;
	public static ResourceInfo resourceInfo = null;
	/** The reader's settings, read once from where they were saved. */
	public static PageStyle readPageParam = null;

	/**
	 * Reads the screen and the saved user. The bundle of a first start is not read further.
	 */
	public static void InitGlobalParams(Activity activity, Bundle bundle)
	{
		Context context = activity.getApplicationContext();
		IflySetting setting = IflySetting.getInstance();
		setting.init(context);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		PluginConstants.SCREEN_WIDTH = metrics.widthPixels;
		PluginConstants.SCREEN_HEIGHT = metrics.heightPixels;
		DimenIds.density = metrics.density;
		DimenIds.titleBar.height = activity.getResources().getDimension(R.dimen.title_bar_height);
		Resources res = activity.getResources();
		DimenIds.current.titleBarHeight = res.getDimension(R.dimen.reader_title_bar_height);
		DimenIds.current.bottomBarHeight = res.getDimension(R.dimen.reader_bottom_bar_height);
		DimenIds.current.leftMargin = res.getDimension(R.dimen.reader_side_margin);
		DimenIds.current.rightMargin = res.getDimension(R.dimen.reader_side_margin);
		DimenIds.current.topMargin = res.getDimension(R.dimen.reader_top_margin);
		DimenIds.current.bottomMargin = res.getDimension(R.dimen.reader_top_margin);
		DimenIds.current.textSpacing = res.getDimension(R.dimen.reader_text_spacing);
		DimenIds.current.titleTextSize = res.getDimension(R.dimen.reader_title_text_size) / metrics.scaledDensity;
		DimenIds.current.bottomTextSize = res.getDimension(R.dimen.reader_bottom_text_size) / metrics.scaledDensity;
		DimenIds.current.batteryAreaWidth = res.getDimension(R.dimen.reader_battery_area_width);
		PluginConstants.CACHE_DIR = context.getCacheDir().getAbsolutePath() + File.separator;
		PluginConstants.downloadDir = context.getFilesDir().getAbsolutePath() + File.separator + "download";
		if (readPageParam == null)
		{
			readPageParam = new PageStyle(context);
		}

		if (userAgent == null)
		{
			userAgent = System.getProperty("http.agent");
		}
		pluginUserlID = setting.getString("pluginUserlID");
		userAccount = setting.getString("userAccount");
		userPassword = setting.getString("userPassword");
		pluginToken = setting.getString("pluginToken");
		loginType = setting.getSetting("loginType");
		resourceVersion = setting.getString("resourceVersion");
	}

	public static void saveUserInfo(Context context)
	{
		IflySetting setting = IflySetting.getInstance();
		setting.init(context.getApplicationContext());
		setting.setSetting("pluginUserlID", pluginUserlID);
		setting.setSetting("userAccount", userAccount);
		setting.setSetting("userPassword", userPassword);
		setting.setSetting("pluginToken", pluginToken);
		setting.setSetting("loginType", loginType);
		setting.setSetting("resourceVersion", resourceVersion);
	}

	/** Hides the status bar over the activity, or shows it again. */
	public static void ChangeFullScreenState(Activity activity, boolean fullScreen)
	{
		if (fullScreen)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static boolean isLogin()
	{
		return pluginUserlID != null && pluginUserlID.length() > 0;
	}

	/**
	 * Records where a resource of this type lives; given data is written there first.
	 */
	public static void ProcessResourceData(Context context, String path, ResourceTypes type, boolean replace, byte[] data,
			boolean save)
	{
		try
		{
			File file = new File(path);
			if (data != null && (replace || !file.exists()))
			{
				java.io.FileOutputStream output = new java.io.FileOutputStream(file);
				output.write(data);
				output.close();
			}
			if (save)
			{
				context.getSharedPreferences("ResourceState", Context.MODE_PRIVATE).edit().putString(type.name(), path)
						.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The plugin ships no built-in book, so there is none to put on the shelf.
	 */
	public static void ProcessBuiltInBook(Context context)
	{
	}

	public static void ShowDialog(Activity activity, String message, String title, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setTitle(title)
				.setPositiveButton(okText, okListener);
		if (cancelText != null)
		{
			builder.setNegativeButton(cancelText, cancelListener);
		}
		builder.show();
	}

	/**
	 * Shows notice type 2 (network use) and answers 1, the accept button: the notice informs and
	 * the start goes on.
	 */
	public static int ShowBlockDialog(Activity activity, int type)
	{
		ShowDialog(activity, activity.getString(R.string.network_notice), activity.getString(R.string.notice_title),
				activity.getString(android.R.string.ok), null, null, null);
		return 1;
	}

	/**
	 * Tells the user that reading sends billing SMS; accepting stores the answer so the notice is
	 * not shown again.
	 */
	public static void ConfirmSendSMSMessage(final Activity activity, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, boolean showCancel, final boolean save)
	{
		ShowDialog(activity, activity.getString(R.string.sms_notice), activity.getString(R.string.notice_title),
				activity.getString(android.R.string.ok), showCancel ? activity.getString(android.R.string.cancel) : null,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (save)
						{
							activity.getSharedPreferences("LLRead", Context.MODE_PRIVATE).edit().putString("showSendSMSDialog", "0")
									.commit();
						}
					}
				}, cancelListener);
	}

	public static void startBrowser(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
