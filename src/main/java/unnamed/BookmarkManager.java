package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A book's bookmarks, newest first, kept in a file of the book's under the download folder.
 */
public class BookmarkManager
{
	public List<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
	private final File file;
	private String bookName = null;

	/**
	 * The older reader's form: the book's name and id, and the user, who does not matter here: the
	 * bookmarks are the book's on this device, as the newer reader keeps them.
	 */
	public BookmarkManager(String bookName, String bookId, String userId)
	{
		this(bookId);
		if (bookName != null)
		{
			this.bookName = bookName;
		}
	}

	public BookmarkManager(String bookId)
	{
		file = new File(PluginConstants.downloadDir, bookId + File.separator + "bookmarks.json");
		try
		{
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream input = new FileInputStream(file);
			for (int n = 0; n < bytes.length;)
			{
				n += input.read(bytes, n, bytes.length - n);
			}
			input.close();
			JSONObject saved = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
			bookName = saved.optString("bookName", null);
			JSONArray items = saved.getJSONArray("bookmarks");
			for (int i = 0; i < items.length(); i++)
			{
				JSONObject item = items.getJSONObject(i);
				BookmarkItem bookmark = new BookmarkItem();
				bookmark.id = item.getString("id");
				bookmark.chapterIndex = item.getString("chapterIndex");
				bookmark.chapterName = item.optString("chapterName");
				bookmark.offset = item.getInt("offset");
				bookmark.percent = item.getInt("percent");
				bookmarks.add(bookmark);
			}
		}
		catch (Exception e)
		{
			// no bookmarks saved yet
		}
	}

	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}

	/**
	 * With currentId, removes that bookmark and returns null; without, adds one at offset of the
	 * chapter (chapterTotalChars long) and returns its id.
	 */
	public String toggleBookmark(String chapterName, String chapterIndex, int offset, String currentId,
			int chapterTotalChars)
	{
		String id = null;
		if (currentId != null)
		{
			for (int i = bookmarks.size() - 1; i >= 0; i--)
			{
				if (currentId.equals(bookmarks.get(i).id))
				{
					bookmarks.remove(i);
				}
			}
		}
		else
		{
			BookmarkItem bookmark = new BookmarkItem();
			bookmark.id = id = String.valueOf(System.currentTimeMillis()) + bookmarks.size();
			bookmark.chapterIndex = chapterIndex;
			bookmark.chapterName = chapterName;
			bookmark.offset = offset;
			bookmark.percent = chapterTotalChars > 0 ? offset * 100 / chapterTotalChars : 0;
			bookmarks.add(0, bookmark);
		}
		save();
		return id;
	}

	private void save()
	{
		try
		{
			JSONArray items = new JSONArray();
			for (BookmarkItem bookmark : bookmarks)
			{
				items.put(new JSONObject().put("id", bookmark.id).put("chapterIndex", bookmark.chapterIndex)
						.put("chapterName", bookmark.chapterName).put("offset", bookmark.offset).put("percent", bookmark.percent));
			}
			file.getParentFile().mkdirs();
			FileOutputStream output = new FileOutputStream(file);
			output.write(new JSONObject().put("bookName", bookName).put("bookmarks", items).toString()
					.getBytes(StandardCharsets.UTF_8));
			output.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
