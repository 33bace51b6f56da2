/*
 * Starts a page download and reports its end to a PageDownloadDelegate. request passes the URL and
 * the target name, folder and extension to InterfaceRequest with this object as the callback.
 * InterfaceNotify turns the answer into a single onNotify call and drops the body, state and
 * headers.
 */
package com.iflytek.business.common.serverinterface;

import android.app.Activity;

import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.renledor.NetworkDelegate.NetworkState;

import org.apache.http.Header;

/**
 * Fetches a web page into a local file ahead of its use.
 */
public class PageDownloadHelper implements ServerInterfaceDelegate
{
	public interface PageDownloadDelegate
	{
		/**
		 * cmdErrCode 0 with the file's path, or -1 with the error's text.
		 */
		public void onNotify(int errCode, int cmdErrCode, String cmdErrInfo);
	}

	private final Activity activity;
	private final PageDownloadDelegate delegate;

	public PageDownloadHelper(Activity activity, PageDownloadDelegate delegate)
	{
		this.activity = activity;
		this.delegate = delegate;
	}

	public void request(String url, int requestId, String fileName, String dir, String extension, boolean replace)
	{
		InterfaceRequest.PluginDownloadFile(activity, this, requestId, url, fileName, dir, extension, replace, true, false);
	}

	@Override
	public void InterfaceNotify(ServerInterface si, NetworkState state, int error, int requestId, byte[] data, int dataLen,
			String fileName, Header[] headers)
	{
		// Any nonzero error becomes -1, so error 5 gives (5, -1, fileName).
		delegate.onNotify(error, error == 0 ? 0 : -1, fileName);
	}
}
