package com.iflytek.business.content.download;

import android.content.Context;

import com.iflytek.business.common.Result;
import com.iflytek.business.content.BookManager;
import com.iflytek.pay.interfaces.IObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PluginConstants;

/**
 * The books' offline copies. Each book has a folder under the download folder holding its catalog
 * (catalog.json, the server's chapter list) and the text of each downloaded chapter
 * (number.txt). Downloads go through BookManager's requests, one chapter at a time; errors are -1
 * when the server could not be reached, -2 for an answer that does not parse and -3 when
 * stopDownload stopped the download.
 */
public class BookDownloadManager
{
	public interface OperateListener
	{
		public void operateDone(int errorCode);
	}

	private static BookDownloadManager instance = null;

	private boolean stopped = false;

	public static synchronized BookDownloadManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BookDownloadManager();
		}
		return instance;
	}

	private static File folder(String bookId)
	{
		return new File(PluginConstants.downloadDir, bookId);
	}

	private static File chapterFile(String bookId, int chapterNo)
	{
		return new File(folder(bookId), chapterNo + ".txt");
	}

	private static String read(File file) throws IOException
	{
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream input = new FileInputStream(file);
		try
		{
			for (int n = 0; n < bytes.length;)
			{
				n += input.read(bytes, n, bytes.length - n);
			}
		}
		finally
		{
			input.close();
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws IOException
	{
		file.getParentFile().mkdirs();
		FileOutputStream output = new FileOutputStream(file);
		try
		{
			output.write(text.getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			output.close();
		}
	}

	public boolean isCatalogCached(String bookId)
	{
		return new File(folder(bookId), "catalog.json").exists();
	}

	public boolean isChapterCached(String bookId, int chapterNo)
	{
		return chapterFile(bookId, chapterNo).exists();
	}

	/**
	 * The cached chapter with its text, or null when it is not cached.
	 */
	public ChapterInfo getOfflineChapter(String bookId, int chapterNo)
	{
		try
		{
			return new ChapterInfo(null, chapterNo, true, read(chapterFile(bookId, chapterNo)));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The cached catalog in order, each chapter marked with whether its text is cached; empty when
	 * no catalog is cached.
	 */
	public List<ChapterInfo> getCatalogList(String bookId)
	{
		List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
		try
		{
			JSONArray lists = new JSONArray(read(new File(folder(bookId), "catalog.json")));
			for (int i = 0; i < lists.length(); i++)
			{
				JSONObject item = lists.getJSONObject(i);
				int index = Integer.parseInt(item.getString("chapterIndex"));
				chapters.add(new ChapterInfo(item.getString("chapterName"), index, isChapterCached(bookId, index), null));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return chapters;
	}

	/**
	 * Fetches chapters 1 to total from the server and keeps them as the book's cached catalog.
	 */
	public void downloadCatalogList(final String bookId, int total, final OperateListener listener)
	{
		BookManager.getInstance().syncBookCatalog(new IObserver()
		{
			public void onStart()
			{
			}

			public void onResult(Result result)
			{
				try
				{
					JSONArray lists = new JSONObject(result.getJsonResult()).getJSONObject("data").getJSONArray("lists");
					write(new File(folder(bookId), "catalog.json"), lists.toString());
					listener.operateDone(0);
				}
				catch (Exception e)
				{
					listener.operateDone(-2);
				}
			}

			public void onError(int errorCode)
			{
				listener.operateDone(errorCode);
			}
		}, bookId, 1, total);
	}

	/**
	 * Downloads chapters start to end (inclusive) that are not cached yet; chapters the user has
	 * not bought are skipped.
	 */
	public void downloadPurchasedChapters(String bookId, int start, int end, IChapterDownloadListener listener)
	{
		stopped = false;
		listener.onStart();
		downloadChapter(bookId, start, start, end, listener);
	}

	private void downloadChapter(final String bookId, final int start, final int index, final int end,
			final IChapterDownloadListener listener)
	{
		if (stopped)
		{
			listener.onError(-3);
		}
		else if (index > end)
		{
			listener.onSuccess(folder(bookId).getPath());
		}
		else if (isChapterCached(bookId, index))
		{
			downloadChapter(bookId, start, index + 1, end, listener);
		}
		else
		{
			BookManager.getInstance().syncChapterContent(new IObserver()
			{
				public void onStart()
				{
				}

				public void onResult(Result result)
				{
					try
					{
						JSONObject data = new JSONObject(result.getJsonResult()).getJSONObject("data");
						if (data.getBoolean("isOrder"))
						{
							String text = data.getString("chapter");
							write(chapterFile(bookId, index), text);
							listener.onProgress(text.length(), text.length(), (index - start + 1) * 100 / (end - start + 1), 0);
						}
					}
					catch (Exception e)
					{
						listener.onError(-2);
						return;
					}
					downloadChapter(bookId, start, index + 1, end, listener);
				}

				public void onError(int errorCode)
				{
					listener.onError(errorCode);
				}
			}, bookId, String.valueOf(index), false);
		}
	}

	public void stopDownload()
	{
		stopped = true;
	}
}
