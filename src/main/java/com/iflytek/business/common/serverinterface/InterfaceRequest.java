/*
 * Builds and sends the plugin server's requests through ServerInterface. Most methods make a fresh
 * ServerInterface, through post or directly, and mark it releaseWhenDone. Authenticate, Register
 * and the two recharge calls use an instance the caller owns. Bodies are built by form from
 * key/value pairs, and the request id given to sendRequest lets one delegate tell the answers
 * apart.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;

import java.io.File;

/**
 * The plugin server's requests. Each posts a form to PLUGIN_SERVER_URL and answers through the
 * delegate with its request id. Values go into the form as given: a caller encodes free text itself.
 */
public class InterfaceRequest
{
	public static final int REQUEST_AUTHENTICATE = 101;
	public static final int REQUEST_REGISTER = 102;
	public static final int REQUEST_CHECK_UPDATE = 113;
	public static final int REQUEST_RECHARGE = 116;
	public static final int REQUEST_RECHARGE_STATUS = 117;
	public static final int REQUEST_LOGIN_CODE = 140;
	public static final int REQUEST_LOGIN = 141;
	public static final int REQUEST_BALANCE = 142;
	public static final int REQUEST_FEEDBACK = 150;

	/**
	 * Joins pairs as key=value with '&' between them; a null value becomes an empty value and an
	 * odd last key is dropped. Example: form("a", "1", "b", null) gives "a=1&b=".
	 */
	static String form(String... pairs)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			if (builder.length() > 0)
			{
				builder.append('&');
			}
			builder.append(pairs[i]).append('=').append(pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return builder.toString();
	}

	private static void post(Context context, ServerInterfaceDelegate delegate, int requestId, String path, String body,
			boolean showDialog)
	{
		ServerInterface serverInterface = new ServerInterface(context, delegate);
		// releaseWhenDone is set because this instance is local and nothing keeps it after the
		// request.
		serverInterface.releaseWhenDone = true;
		serverInterface.sendRequest(requestId, VersionInfo.PLUGIN_SERVER_URL + path, body, null, showDialog);
	}

	/**
	 * Saves url into dir as fileName (or a name made from the URL) plus extension; the delegate gets
	 * the file's path.
	 */
	public static void PluginDownloadFile(Context context, ServerInterfaceDelegate delegate, int requestId, String url,
			String fileName, String dir, String extension, boolean replace, boolean background, boolean showDialog)
	{
		// With no fileName the name is the URL's hash code in hex; String.valueOf turns a null url
		// into the text "null" so hashing does not fail.
		String name = fileName != null ? fileName : Integer.toHexString(String.valueOf(url).hashCode());
		ServerInterface serverInterface = new ServerInterface(context, delegate);
		serverInterface.releaseWhenDone = true;
		// Unlike the form posts, this passes no body and gives the target file's path in the
		// fourth argument; the URL is used as given, without PLUGIN_SERVER_URL.
		serverInterface.sendRequest(requestId, url, null, new File(dir, name + extension).getPath(), showDialog);
	}

	public static void Authenticate(ServerInterface serverInterface, ServerInterfaceDelegate delegate, boolean updateTitle,
			boolean withUpdate, boolean withResource, boolean showDialog)
	{
		// Every credential comes from SystemInfo's static fields, so they must be set before this
		// call; loginType is sent as its decimal text.
		serverInterface.sendRequest(REQUEST_AUTHENTICATE, VersionInfo.PLUGIN_SERVER_URL + "user/authenticate.ajax",
				form("account", SystemInfo.userAccount, "password", SystemInfo.userPassword, "logintype",
						String.valueOf(SystemInfo.loginType), "userid", SystemInfo.pluginUserlID, "token",
						SystemInfo.pluginToken, "channelid", SystemInfo.channelID, "version",
						VersionInfo.PLUGIN_CLIENT_VERSION), null, showDialog);
	}

	static void Register(ServerInterface serverInterface, String deviceId)
	{
		// Sent without a progress dialog, with the device id the caller passes.
		serverInterface.sendRequest(REQUEST_REGISTER, VersionInfo.PLUGIN_SERVER_URL + "user/register.ajax",
				form("deviceid", deviceId, "channelid", SystemInfo.channelID, "version", VersionInfo.PLUGIN_CLIENT_VERSION),
				null, false);
	}

	public static void PluginCheckUpdate(Context context, ServerInterfaceDelegate delegate, boolean byUser, boolean showDialog)
	{
		post(context, delegate, REQUEST_CHECK_UPDATE, "sys/checkupdate.ajax",
				form("version", VersionInfo.PLUGIN_CLIENT_VERSION, "channelid", SystemInfo.channelID), showDialog);
	}

	public static void getLoginCode(Context context, ServerInterfaceDelegate delegate, String phone, boolean showDialog)
	{
		post(context, delegate, REQUEST_LOGIN_CODE, "user/getlogincode.ajax", form("phone", phone), showDialog);
	}

	public static void PluginLogin(Context context, ServerInterfaceDelegate delegate, String phone, String code,
			boolean showDialog)
	{
		post(context, delegate, REQUEST_LOGIN, "user/login.ajax", form("phone", phone, "code", code), showDialog);
	}

	public static void PluginGetBalance(Context context, ServerInterfaceDelegate delegate, String userId, boolean showDialog)
	{
		post(context, delegate, REQUEST_BALANCE, "pay/getbalance.ajax", form("userid", userId), showDialog);
	}

	public static void PluginSendFeedBack(Context context, ServerInterfaceDelegate delegate, String userId, String content,
			int type, String channelId, String appVersion, String tel, boolean showDialog)
	{
		// type goes in as its decimal text; null fields such as tel are sent as empty values.
		post(context, delegate, REQUEST_FEEDBACK, "sys/feedback.ajax", form("uid", userId, "content", content, "type",
				String.valueOf(type), "channelid", channelId, "version", appVersion, "tel", tel), showDialog);
	}

	/**
	 * A prepaid card's recharge; the body is the card's form as the caller wrote it. The answer is
	 * the text "orderNo_status".
	 */
	public static void submitRecharge(ServerInterface serverInterface, ServerInterfaceDelegate delegate, String body,
			boolean showDialog, boolean background)
	{
		// body is posted unchanged, not built by form, so the caller must encode it.
		serverInterface.sendRequest(REQUEST_RECHARGE, VersionInfo.PLUGIN_SERVER_URL + "pay/cardrecharge.ajax", body, null,
				showDialog);
	}

	/**
	 * The answer is the text 1 (paid), 0 (failed) or another number while the card is checked.
	 */
	public static void queryRechargeStatus(ServerInterface serverInterface, ServerInterfaceDelegate delegate, String orderNo,
			boolean showDialog, boolean background)
	{
		// The order number is the part before the underscore in submitRecharge's answer.
		serverInterface.sendRequest(REQUEST_RECHARGE_STATUS, VersionInfo.PLUGIN_SERVER_URL + "pay/cardrechargestatus.ajax",
				form("orderno", orderNo), null, showDialog);
	}
}
