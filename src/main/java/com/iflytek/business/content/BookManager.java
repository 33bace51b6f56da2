package com.iflytek.business.content;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.interfaces.HttpRequestDelegator;
import com.iflytek.pay.interfaces.IObserver;
import com.renledor.NetworkDelegate.NetworkState;

import org.apache.http.Header;

/**
 * Fetches books' information from the plugin server and keeps the book being viewed.
 */
public class BookManager
{
	private static BookManager instance = null;

	private Book cacheBook = null;

	public static synchronized BookManager getInstance()
	{
		if (instance == null)
		{
			instance = new BookManager();
		}
		return instance;
	}

	public void setCacheBook(Book book)
	{
		cacheBook = book;
	}

	public Book getCacheBook()
	{
		return cacheBook;
	}

	/**
	 * The observer gets the server's JSON with state 4096, or onError(-1).
	 */
	public void syncBookBaseInfo(IObserver observer, String bookId, long version)
	{
		send(observer, VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getbaseinfo.ajax", "bookid=" + bookId + "&version=" + version);
	}

	/**
	 * A chapter's text for the logged-in user: {"isOrder", "chapter", "download"} under "data";
	 * chapterIndex is the 1-based chapter number.
	 */
	public void syncChapterContent(IObserver observer, String bookId, String chapterIndex, boolean showDialog)
	{
		send(observer, VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getchapter.ajax", "bookid=" + bookId + "&chapterindex="
				+ chapterIndex + "&userid=" + userId(), showDialog);
	}

	/**
	 * Chapters start to end (1-based, inclusive): {"feeChapter", "lists"} under "data".
	 */
	public void syncBookCatalog(IObserver observer, String bookId, int start, int end)
	{
		send(observer, VersionInfo.PLUGIN_SERVER_URL + "ajax/book/getcatalog.ajax", "bookid=" + bookId + "&start=" + start
				+ "&end=" + end);
	}

	/** The logged-in user's id for a request, empty when no one is logged in. */
	public static String userId()
	{
		return SystemInfo.pluginUserlID == null ? "" : SystemInfo.pluginUserlID;
	}

	public static void send(IObserver observer, String url, String body)
	{
		send(observer, url, body, false);
	}

	/**
	 * Posts body to url; the observer gets onStart at once, then on the UI thread the server's
	 * JSON with state 4096, or onError(-1) when the server could not be reached.
	 */
	public static void send(IObserver observer, String url, String body, boolean showDialog)
	{
		HttpRequestDelegator delegator = new HttpRequestDelegator()
		{
			@Override
			public void InterfaceNotify(ServerInterface server, NetworkState state, int error, int requestId, byte[] data,
					int dataLen, String message, Header[] headers)
			{
				super.InterfaceNotify(server, state, error, requestId, data, dataLen, message, headers);
				server.release();
				if (state == NetworkState.NetworkState_Complete && error == 0)
				{
					mResult.setState(Result.STATE_SUCCESS);
					getObserver().onResult(mResult);
				}
				else
				{
					getObserver().onError(-1);
				}
			}
		};
		delegator.setObserver(observer);
		observer.onStart();
		delegator.getServerInterface(ServerInterface.currActivity).sendRequest(0, url, body, null, showDialog);
	}
}
