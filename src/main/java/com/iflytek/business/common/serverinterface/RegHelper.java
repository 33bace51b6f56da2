/*
 * Registers the device with the plugin server and remembers that it did. request sends the
 * ANDROID_ID through a fresh ServerInterface. InterfaceNotify checks the answer's status, stores
 * the REGISTERED flag and passes the JSON on. praseJsonRegData turns that JSON into a RegData of
 * channel URLs.
 */
package com.iflytek.business.common.serverinterface;

import android.app.Activity;
import android.provider.Settings;

import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.response.Channels;
import com.iflytek.business.response.RegData;
import com.iflytek.util.setting.IflySetting;
import com.renledor.NetworkDelegate.NetworkState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers this device with the plugin server once. The answer names the channels, each with the
 * URL of its start page.
 */
public class RegHelper implements ServerInterfaceDelegate
{
	public interface RegDelegate
	{
		/**
		 * errCode 0 with the server's JSON; otherwise the error's text.
		 */
		public void onNotify(int errCode, String cmdErrInfo);
	}

	private static final String REGISTERED = "REGISTERED";

	private final Activity activity;
	private final RegDelegate delegate;

	public RegHelper(Activity activity, RegDelegate delegate)
	{
		this.activity = activity;
		this.delegate = delegate;
	}

	/**
	 * True once this device is registered.
	 */
	public static boolean isRegistered()
	{
		return IflySetting.getInstance().getSetting(REGISTERED) == 1;
	}

	public void request()
	{
		ServerInterface serverInterface = new ServerInterface(activity, this);
		// Nothing else keeps this object, so this makes it release its Network once the answer
		// arrives.
		serverInterface.releaseWhenDone = true;
		InterfaceRequest.Register(serverInterface,
				Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	@Override
	public void InterfaceNotify(ServerInterface si, NetworkState state, int error, int requestId, byte[] data, int dataLen,
			String fileName, Header[] headers)
	{
		// A failed, incomplete or empty answer gives -1 with fileName, which for a failure carries
		// the error's text.
		if (state != NetworkState.NetworkState_Complete || error != 0 || data == null)
		{
			delegate.onNotify(-1, fileName);
			return;
		}
		String json = new String(data, 0, dataLen, java.nio.charset.Charset.forName("UTF-8"));
		try
		{
			JSONObject answer = new JSONObject(json);
			int status = answer.getInt("status");
			// Only status 1000 counts as success; status 1001, say, is handed on as the code with
			// the server's message.
			if (status != 1000)
			{
				delegate.onNotify(status, answer.optString("message"));
				return;
			}
		}
		catch (Exception e)
		{
			// Text that is not JSON or lacks an integer status comes back as -1 with the raw text.
			delegate.onNotify(-1, json);
			return;
		}
		// Set only after the status check passed, so isRegistered stays false after any rejected
		// answer.
		IflySetting.getInstance().setSetting(REGISTERED, 1);
		delegate.onNotify(0, json);
	}

	/**
	 * null when the text is not a registration answer.
	 */
	public static RegData praseJsonRegData(String json)
	{
		try
		{
			JSONArray array = new JSONObject(json).getJSONObject("data").getJSONArray("channels");
			List<Channels> channels = new ArrayList<Channels>();
			for (int i = 0; i < array.length(); i++)
			{
				// Each channel needs a url string; one entry without it makes the whole parse
				// return null.
				channels.add(new Channels(array.getJSONObject(i).getString("url")));
			}
			return new RegData(channels);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
