/*
 * Adapts the catalog screen's bookmark list to a ListView. It reads the list it was given on every
 * call, so changes to that list show once the view redraws. Each row is the bookmark's chapter
 * name and its percentage.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvelia.BookCatalogActivity;

import java.util.List;

/**
 * The catalog screen's bookmarks: each bookmark's chapter and how far into it the mark is.
 */
public class BookmarkListAdapter extends BaseAdapter
{
	private final Context context;
	private final List<BookmarkItem> bookmarks;

	/**
	 * Only the context and the list are kept. The context is used both to inflate rows and to
	 * format their text.
	 */
	public BookmarkListAdapter(Context context, BookCatalogActivity activity, List<BookmarkItem> bookmarks)
	{
		this.context = context;
		this.bookmarks = bookmarks;
	}

	public int getCount()
	{
		// A null list counts as empty, so the list view asks for no rows and never reaches the get
		// calls below.
		return bookmarks == null ? 0 : bookmarks.size();
	}

	public Object getItem(int position)
	{
		return bookmarks.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled row when there is one. The cast needs reader_row's root to be a
		// TextView.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.reader_row, parent, false));
		BookmarkItem bookmark = bookmarks.get(position);
		// The bookmark_row string takes the chapter name and the whole-number percent, e.g. a mark
		// 420 characters into a 1000-character chapter shows 42.
		row.setText(context.getString(R.string.bookmark_row, bookmark.chapterName, bookmark.percent));
		return row;
	}
}
