package unnamed;

import android.app.Activity;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.handler.Dispatch;
import com.renledor.NetworkDelegate.NetworkState;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Authenticates the saved user (or this device) with the plugin server and takes from the answer
 * what the start needs: the user, the update and resource offers, the start image and the push
 * switch. The listener hears notify type 101 on a worker thread, param -1 when it failed.
 */
public class LoginController implements ServerInterfaceDelegate
{
	public static final int NOTIFY_AUTHENTICATED = 101;
	private static final int REQUEST_RESOURCE = 120;

	private final Activity activity;
	private final LoginNotifyListener listener;
	private final ServerInterface serverInterface;

	public LoginController(Activity activity, LoginNotifyListener listener)
	{
		this.activity = activity;
		this.listener = listener;
		this.serverInterface = new ServerInterface(activity, this);
	}

	public ServerInterface getServerInterface()
	{
		return serverInterface;
	}

	/**
	 * Authenticates once the screen has finished starting, so the saved user is loaded by then.
	 */
	public void start(final boolean updateTitle)
	{
		Dispatch.getInstance().postByUIThread(new Runnable()
		{
			public void run()
			{
				retry(updateTitle);
			}
		});
	}

	public void retry(boolean updateTitle)
	{
		InterfaceRequest.Authenticate(serverInterface, this, updateTitle, true, true, true);
	}

	/**
	 * Fetches the offered resource pack into files/resources; its version is kept once it is there.
	 */
	public void checkUpdate()
	{
		SystemInfo.ResourceInfo offer = SystemInfo.resourceInfo;
		InterfaceRequest.PluginDownloadFile(activity, this, REQUEST_RESOURCE, offer.resourceUrl, "resource_" + offer.resourceVersion,
				activity.getFilesDir().getAbsolutePath() + File.separator + "resources", ".zip", true, true, false);
	}

	public void release()
	{
		serverInterface.release();
	}

	@Override
	public void InterfaceNotify(ServerInterface si, NetworkState state, int error, int requestId, byte[] data, int dataLen,
			String fileName, Header[] headers)
	{
		if (requestId == REQUEST_RESOURCE)
		{
			if (error == 0 && SystemInfo.resourceInfo != null)
			{
				SystemInfo.resourceVersion = SystemInfo.resourceInfo.resourceVersion;
				SystemInfo.saveUserInfo(activity);
			}
			return;
		}
		final int param = error == 0 && data != null && readAuthentication(new String(data, 0, dataLen,
				java.nio.charset.Charset.forName("UTF-8"))) ? 0 : -1;
		// The listener may wait before it retries, so it is not called on the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				listener.ProcessNotify(LoginController.this, NOTIFY_AUTHENTICATED, param);
			}
		}).start();
	}

	private boolean readAuthentication(String json)
	{
		try
		{
			JSONObject answer = new JSONObject(json);
			SystemInfo.isAuthenticated = answer.getInt("status") == 1000;
			if (!SystemInfo.isAuthenticated)
			{
				return false;
			}
			JSONObject body = answer.getJSONObject("data");
			SystemInfo.pluginUserlID = body.optString("userid", SystemInfo.pluginUserlID);
			SystemInfo.pluginToken = body.optString("token", SystemInfo.pluginToken);
			SystemInfo.pluginSupportFeeType = body.optInt("feeType", 0);
			SystemInfo.startImageUrl = body.isNull("startImageUrl") ? null : body.optString("startImageUrl", null);
			if (body.has("pushSwitch"))
			{
				SystemInfo.pushSwitch = body.getInt("pushSwitch");
			}
			JSONObject update = body.optJSONObject("update");
			if (update != null)
			{
				SystemInfo.UpdateInfo info = new SystemInfo.UpdateInfo();
				info.forceUpdate = !"0".equals(update.getString("isForce"));
				info.updateUrl = update.getString("url");
				info.updateVersion = update.getString("versionNo");
				info.updateMessage = update.optString("message", null);
				SystemInfo.updateInfo = info;
			}
			JSONObject resource = body.optJSONObject("resource");
			if (resource != null)
			{
				SystemInfo.resourceInfo = new SystemInfo.ResourceInfo();
				SystemInfo.resourceInfo.resourceUrl = resource.getString("url");
				SystemInfo.resourceInfo.resourceVersion = resource.getString("version");
			}
			SystemInfo.saveUserInfo(activity);
			return true;
		}
		catch (Exception e)
		{
			SystemInfo.isAuthenticated = false;
			return false;
		}
	}
}
