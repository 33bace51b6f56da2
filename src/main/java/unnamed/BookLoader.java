package unnamed;

import android.content.Context;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.content.BookManager;
import com.iflytek.pay.interfaces.IObserver;
import com.renledor.NetworkDelegate.NetworkState;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Loads a book of the older reader. A book whose package is on the web (an http URL) is fetched
 * whole into the download folder and unpacked there; the listener then hears event 905 with its
 * catalog (result 1, or 0 when it could not be had). Every chapter of a package is on the device
 * from then on, so asking for a chapter asks the server only whether the user may read it: event
 * 129 with result 3 and orderState 1 when the server lets the user read it (for a paid chapter of
 * a packaged book, when the user has ordered the book), else result 0. A loader handed over to a
 * new one gives it its book.
 */
public class BookLoader implements ServerInterfaceDelegate
{
	private final BookLoaderListener listener;
	private String bookDir = null;
	private Catalog catalog = null;
	private String contentId = null;
	private String chapterId;
	private String chapterIndex = null;
	private boolean cancelled = false;

	public BookLoader(String seebUrl, Context context, String chapterId, BookLoaderListener listener, BookLoader previous)
	{
		this.listener = listener;
		this.chapterId = chapterId;
		if (previous != null)
		{
			bookDir = previous.bookDir;
			catalog = previous.catalog;
		}
		else if (seebUrl != null && seebUrl.startsWith("http://"))
		{
			String name = seebUrl.substring(seebUrl.lastIndexOf('/') + 1).replaceFirst("\\.seeb$", "");
			bookDir = PluginConstants.downloadDir + File.separator + name;
			InterfaceRequest.PluginDownloadFile(context, this, 905, seebUrl, name, PluginConstants.downloadDir, ".seeb", true,
					false, false);
		}
	}

	@Override
	public void InterfaceNotify(ServerInterface si, NetworkState state, int error, int requestId, byte[] data, int dataLen,
			String fileName, Header[] headers)
	{
		Catalog loaded = new Catalog();
		if (error == 0 && fileName != null && new SeebUnpacker().unpack(fileName) == 1)
		{
			loaded.load(getCatalogPath());
		}
		if (!loaded.chapters.isEmpty())
		{
			catalog = loaded;
		}
		listener.onBookLoaded(905, catalog == null ? 0 : 1, catalog, 0, cancelled);
	}

	public Catalog getCatalog()
	{
		return catalog;
	}

	public void setCatalog(Catalog catalog)
	{
		this.catalog = catalog;
	}

	public String getBookDir()
	{
		return bookDir;
	}

	public String getCatalogPath()
	{
		return bookDir == null ? null : bookDir + "/META-INF/book.ncx";
	}

	/**
	 * Asks the server whether the user may read the chapter (its id, or its number once
	 * setChapterIndex gave one); the answer comes as event 129.
	 */
	public void loadChapter(final String contentId, String chapterId, boolean updateCatalog, boolean jumpToCatalog,
			boolean showDialog)
	{
		this.contentId = contentId;
		this.chapterId = chapterId;
		int number = catalog == null ? 0 : catalog.getChapterNumber(chapterId);
		String index = chapterIndex != null ? chapterIndex : number > 0 ? String.valueOf(number) : chapterId;
		chapterIndex = null;
		BookManager.getInstance().syncChapterContent(new IObserver()
		{
			public void onStart()
			{
			}

			public void onResult(Result result)
			{
				boolean readable = false;
				try
				{
					readable = new JSONObject(result.getJsonResult()).getJSONObject("data").getBoolean("isOrder");
				}
				catch (Exception e)
				{
					// not a chapter's answer: not readable
				}
				if (readable)
				{
					PurchaseState.setPurchased(contentId);
				}
				listener.onBookLoaded(129, readable ? 3 : 0, catalog, readable ? 1 : 0, cancelled);
			}

			public void onError(int errorCode)
			{
				listener.onBookLoaded(129, 0, catalog, 0, cancelled);
			}
		}, contentId, index, showDialog);
	}

	/** A package holds all its chapters: there is none to fetch ahead. */
	public void prefetchChapter(String contentId, String chapterId)
	{
	}

	/** A package once fetched holds every chapter; the order is checked when a chapter is loaded. */
	public boolean checkChapterAccess(String contentId, String chapterId, String token)
	{
		return true;
	}

	public void retryChapter(String chapterId, boolean showDialog)
	{
		loadChapter(contentId, chapterId, false, true, showDialog);
	}

	/** The chapter asked for last. */
	public String getPendingChapterId()
	{
		return chapterId;
	}

	public void clearPendingChapterId()
	{
		chapterId = null;
	}

	public void setChapterId(String chapterId)
	{
		this.chapterId = chapterId;
	}

	public void setChapterIndex(String chapterIndex)
	{
		this.chapterIndex = chapterIndex;
	}

	/** Answers still to come reach the listener marked cancelled. */
	public void cancel()
	{
		cancelled = true;
	}

	public void release()
	{
		cancel();
	}
}
