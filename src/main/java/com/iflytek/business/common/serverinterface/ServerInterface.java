package com.iflytek.business.common.serverinterface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renledor.Network;
import com.renledor.NetworkDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Sends one request at a time over a Network and hands the whole answer to its delegate on the UI
 * thread. A request with a file name saves the body there and reports the file's path.
 */
public class ServerInterface implements NetworkDelegate
{
	public interface ServerInterfaceDelegate
	{
		/**
		 * error is 0 when the server answered; data holds the whole body and fileName the saved
		 * file's path (or the error's text).
		 */
		public void InterfaceNotify(ServerInterface si, NetworkState state, int error, int requestId, byte[] data,
				int dataLen, String fileName, Header[] headers);
	}

	/** The screen in front, which answers and dialogs belong to. */
	public static Activity currActivity = null;
	/** The last page fetched into a file, until a screen takes it. */
	public static String currRequestUrl = null;

	private static final Map<Activity, String> contextUrls = new HashMap<Activity, String>();

	private final Context context;
	private final ServerInterfaceDelegate delegate;
	private final Network network;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private byte[] answer = null;
	private String savedFile = null;
	private String targetFile = null;
	private int requestId = 0;
	private ProgressDialog waitDialog = null;
	boolean releaseWhenDone = false;

	public ServerInterface(Context context, ServerInterfaceDelegate delegate)
	{
		this.context = context;
		this.delegate = delegate;
		this.network = new Network(context.getApplicationContext());
		this.network.setDelegate(this);
	}

	/** Binds a page URL to a screen; null releases it. */
	public static void SetContextUrlInfo(Activity activity, String url, boolean replace)
	{
		synchronized (contextUrls)
		{
			if (url == null)
			{
				contextUrls.remove(activity);
			}
			else if (replace || !contextUrls.containsKey(activity))
			{
				contextUrls.put(activity, url);
			}
		}
	}

	/**
	 * Posts body (or GETs when it is null) and answers with requestId. With a file the body is saved
	 * there.
	 */
	public void sendRequest(int requestId, String url, String body, String file, boolean showDialog)
	{
		this.requestId = requestId;
		this.targetFile = file;
		if (file != null)
		{
			currRequestUrl = url;
		}
		if (showDialog)
		{
			ShowDialog();
		}
		Map<String, String> headers = null;
		if (body != null)
		{
			headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
		}
		network.sendRequest(url, requestId, body == null ? Network.MethodType.Method_Get : Network.MethodType.Method_Post,
				headers, body, false);
	}

	@Override
	public void OnLoadNetworkData(NetworkState state, int tag, Header[] allResponseHeaders, byte[] receivedData,
			int receivedSize, int contentLength)
	{
		// Runs on the request thread; the answer is complete before OnUpdateState reports it.
		synchronized (body)
		{
			if (state == NetworkState.NetworkState_ReceivedData)
			{
				body.write(receivedData, 0, receivedSize);
				return;
			}
			answer = body.toByteArray();
			body.reset();
			savedFile = null;
			if (state == NetworkState.NetworkState_Complete && targetFile != null)
			{
				try
				{
					File file = new File(targetFile);
					file.getParentFile().mkdirs();
					FileOutputStream output = new FileOutputStream(file);
					output.write(answer);
					output.close();
					savedFile = file.getAbsolutePath();
				}
				catch (Exception e)
				{
					savedFile = null;
				}
			}
		}
	}

	@Override
	public void OnUpdateState(NetworkState state, int tag, Header[] allResponseHeaders, byte[] receivedData,
			int receivedSize, int contentLength)
	{
		if (state == NetworkState.NetworkState_ReceivedData)
		{
			return;
		}
		byte[] data;
		String file;
		synchronized (body)
		{
			data = answer;
			file = savedFile;
		}
		HideDialog();
		if (state == NetworkState.NetworkState_Complete && targetFile != null && file == null)
		{
			state = NetworkState.NetworkState_Error;
		}
		int error = state == NetworkState.NetworkState_Complete ? 0 : -1;
		if (releaseWhenDone)
		{
			release();
		}
		if (delegate != null)
		{
			delegate.InterfaceNotify(this, state, error, requestId, data, data == null ? 0 : data.length,
					error == 0 ? file : state.name(), allResponseHeaders);
		}
	}

	private void ShowDialog()
	{
		uiHandler.post(new Runnable()
		{
			public void run()
			{
				if (waitDialog == null && context instanceof Activity && !((Activity) context).isFinishing())
				{
					waitDialog = ProgressDialog.show(context, null, "请稍候…", true);
				}
			}
		});
	}

	public void HideDialog()
	{
		uiHandler.post(new Runnable()
		{
			public void run()
			{
				if (waitDialog != null)
				{
					if (waitDialog.isShowing() && !((Activity) context).isFinishing())
					{
						waitDialog.dismiss();
					}
					waitDialog = null;
				}
			}
		});
	}

	public void release()
	{
		network.release();
		HideDialog();
	}
}
