package com.iflytek.business.page;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.pay.interfaces.IObserver;
import com.renledor.NetworkDelegate.NetworkState;

import org.apache.http.Header;

import unnamed.PluginConstants;

/**
 * Fetches a web page into the cache so that a WebView loads it from the file.
 */
public class PageDownloader
{
	private static PageDownloader instance = null;

	private String pageFile = null;

	public static synchronized PageDownloader getInstance()
	{
		if (instance == null)
		{
			instance = new PageDownloader();
		}
		return instance;
	}

	/**
	 * The page last fetched, as a file:// URL.
	 */
	public String getPageFile()
	{
		return pageFile;
	}

	/**
	 * The observer gets state 4096 once getPageFile() names the page, or onError(-1).
	 */
	public void downloadWebPage(final IObserver observer, String url)
	{
		observer.onStart();
		InterfaceRequest.PluginDownloadFile(ServerInterface.currActivity, new ServerInterfaceDelegate()
		{
			@Override
			public void InterfaceNotify(ServerInterface si, NetworkState state, int error, int requestId, byte[] data,
					int dataLen, String fileName, Header[] headers)
			{
				if (error != 0)
				{
					observer.onError(-1);
					return;
				}
				pageFile = "file://" + fileName;
				Result result = new Result();
				result.setState(Result.STATE_SUCCESS);
				observer.onResult(result);
			}
		}, 0, url, null, PluginConstants.CACHE_DIR + "page", ".html", true, false, false);
	}
}
