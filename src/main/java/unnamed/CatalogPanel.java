/*
 * Builds the reader's catalog overlay and sends each tap to whichever of two readers created it.
 * The new reader passes its chapter list and state through setters. The older reader passes a
 * Catalog, which setCatalog turns into the same kind of chapter list. Both readers then share the
 * rows, marks and bookmark handling. The private seebReader field picks the reader in every
 * handler. bookDir and local must be set before setCatalog, and a bookmark manager before the
 * bookmark list can be filled or tapped.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Context;

import com.iflytek.business.content.item.SEEBPluginChapter;
import com.obvelia.GuGuBookReadActivity;
import com.obvelia.ObveLiaBookRead;

import java.io.File;
import java.util.Vector;

/**
 * The reader's catalog over the page: the book, how far its chapters are cached, and two tabs.
 * The chapter list marks the current chapter, the cached ones and the paid ones (from the fee
 * chapter on); the bookmark list shows each bookmark's chapter and place. A tap opens the chapter
 * or the bookmark's place in the reader; back closes the catalog, or the reader when it was opened
 * for the catalog alone. The older reader (ObveLiaBookRead) shows its book's catalog in it too: a
 * chapter is cached there when its file is on the device.
 */
public class CatalogPanel
{
	public View view;

	/**
	 * Exactly one of these two is non-null. The public constructors fill one and leave the other
	 * null.
	 */
	private final GuGuBookReadActivity activity;
	private final ObveLiaBookRead seebReader;
	/**
	 * Set only by setCatalog. Older-reader taps index its chapters by row position, which matches
	 * because setCatalog builds the rows from it in the same order.
	 */
	private Catalog catalog = null;
	/**
	 * Prefixed directly to a segment path, which begins with "/", to name the segment's file on
	 * the device.
	 */
	private String bookDir = null;
	/**
	 * When true, setCatalog marks every chapter cached without looking for files, so it must be
	 * set first.
	 */
	private boolean local = false;
	private final TextView bookView;
	private final TextView cachedView;
	private final View bookmarksTab;
	private final ListView chapterListView;
	private final ListView bookmarkListView;
	private final ArrayAdapter<String> chapterAdapter;
	private final ArrayAdapter<String> bookmarkAdapter;
	/**
	 * One row per element, in order, so a row position indexes this vector directly.
	 */
	private Vector<SEEBPluginChapter> chapters = new Vector<SEEBPluginChapter>();
	private BookmarkManager bookmarkManager = null;
	private String bookId = null;
	private String bookName = "";
	private String author = "";
	/**
	 * Compared as a number in isPaid. When it is null or not numeric, no chapter is marked paid.
	 */
	private String feeChapterIndex = null;
	/**
	 * Holds a chapter index for the new reader and a Catalog chapter id for the older one. It is
	 * matched against each row's getChapterIndex.
	 */
	private String currentChapter = null;
	private int chapterCount = 0;
	/**
	 * Zero hides the "cached up to" line.
	 */
	private int cachedChapterIndex = 0;
	/**
	 * Only stored and reported back; nothing in the panel reads it.
	 */
	private boolean syncing = false;
	private boolean viewCatalogMode = false;

	public CatalogPanel(GuGuBookReadActivity reader)
	{
		// The new reader serves both as the context for inflating and as the activity that
		// receives taps.
		this(reader, reader, null);
	}

	public CatalogPanel(ObveLiaBookRead reader, String bookName)
	{
		// The older reader is the context and seebReader, so activity stays null.
		this(reader, null, reader);
		setBookName(bookName);
	}

	private CatalogPanel(Context reader, GuGuBookReadActivity activity, ObveLiaBookRead seebReader)
	{
		this.activity = activity;
		this.seebReader = seebReader;
		view = LayoutInflater.from(reader).inflate(R.layout.reader_catalog, null);
		bookView = (TextView) view.findViewById(R.id.catalog_book);
		cachedView = (TextView) view.findViewById(R.id.catalog_cached);
		bookmarksTab = view.findViewById(R.id.catalog_tab_bookmarks);
		chapterListView = (ListView) view.findViewById(R.id.catalog_chapters);
		bookmarkListView = (ListView) view.findViewById(R.id.catalog_bookmarks);
		// ArrayAdapter with only a resource id needs reader_row's root to be a TextView.
		chapterAdapter = new ArrayAdapter<String>(reader, R.layout.reader_row);
		bookmarkAdapter = new ArrayAdapter<String>(reader, R.layout.reader_row);
		chapterListView.setAdapter(chapterAdapter);
		bookmarkListView.setAdapter(bookmarkAdapter);

		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View row, int position, long id)
			{
				if (seebReader != null)
				{
					// Position maps to catalog.chapters because setCatalog added the rows in that
					// order. Offset 0 with isRestore false opens the chapter from its start.
					openSeebChapter(catalog.chapters.get(position), 0, false);
					return;
				}
				activity.loadChapter(chapters.get(position), 0, false);
			}
		});
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View row, int position, long id)
			{
				// Rows were added in the manager's list order by refreshBookmarks, so position
				// picks the same bookmark.
				BookmarkItem bookmark = bookmarkManager.bookmarks.get(position);
				if (seebReader != null)
				{
					// For the older reader, a bookmark's chapterIndex holds the Catalog chapter
					// id, which findChapter matches.
					openSeebChapter(catalog.findChapter(bookmark.chapterIndex), bookmark.offset, true);
					return;
				}
				// A chapter carrying only the bookmark's index and name is enough for the call.
				// isRestore true keeps the bookmark's offset.
				SEEBPluginChapter chapter = new SEEBPluginChapter();
				chapter.setChapterIndex(bookmark.chapterIndex);
				chapter.setChapterName(bookmark.chapterName);
				activity.loadChapter(chapter, bookmark.offset, true);
			}
		});
		view.findViewById(R.id.catalog_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View button)
			{
				if (seebReader != null)
				{
					// In catalog-only mode there is no page beneath to return to, so back leaves
					// the reader. Otherwise the reader is called with no chapter and offset 0.
					if (viewCatalogMode)
					{
						seebReader.closeReader();
					}
					else
					{
						seebReader.openChapter(null, null, null, null, 0, false);
					}
				}
				else if (viewCatalogMode)
				{
					activity.exitReader();
				}
				else
				{
					activity.loadChapter(null, 0, false);
				}
			}
		});
		view.findViewById(R.id.catalog_tab_chapters).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View tab)
			{
				showTab(false);
			}
		});
		bookmarksTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View tab)
			{
				showTab(true);
			}
		});
	}

	/**
	 * Opens the chapter's first segment file, e.g. bookDir "/books/42" plus path "/ch1.xhtml".
	 * This needs the chapter to have at least one segment.
	 */
	private void openSeebChapter(Chapter chapter, int offset, boolean isRestore)
	{
		seebReader.openChapter(chapter, bookDir + chapter.segments.get(0).path, chapter.id, chapter.title, offset, isRestore);
	}

	/**
	 * Exactly one of the two lists is visible at a time.
	 */
	private void showTab(boolean bookmarks)
	{
		chapterListView.setVisibility(bookmarks ? View.GONE : View.VISIBLE);
		bookmarkListView.setVisibility(bookmarks ? View.VISIBLE : View.GONE);
	}

	private boolean isPaid(String chapterIndex)
	{
		try
		{
			// Both sides are parsed as integers, e.g. with fee chapter "10", chapter "12" is paid
			// and "9" is not. A null or non-numeric value on either side throws
			// NumberFormatException and counts as unpaid.
			return Integer.parseInt(chapterIndex) >= Integer.parseInt(feeChapterIndex);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public void setSyncing(boolean syncing)
	{
		this.syncing = syncing;
	}

	public boolean isSyncing()
	{
		return syncing;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public void setChapterCount(int chapterCount)
	{
		this.chapterCount = chapterCount;
	}

	public void setFeeChapterIndex(String feeChapterIndex)
	{
		this.feeChapterIndex = feeChapterIndex;
	}

	public void setBookmarkManager(BookmarkManager bookmarkManager)
	{
		this.bookmarkManager = bookmarkManager;
	}

	/** Opened for the catalog alone: no bookmarks, and back leaves the reader. */
	public void setViewCatalogMode(boolean viewCatalogMode)
	{
		this.viewCatalogMode = viewCatalogMode;
		// Hiding the tab alone could leave the bookmark list showing, so the chapter tab is
		// forced.
		bookmarksTab.setVisibility(viewCatalogMode ? View.GONE : View.VISIBLE);
		if (viewCatalogMode)
		{
			showTab(false);
		}
	}

	public void setCachedChapterIndex(int cachedChapterIndex)
	{
		this.cachedChapterIndex = cachedChapterIndex;
		// Redraws the header right away. The other setters leave the header as it is until
		// refreshCatalog runs.
		refreshCatalog();
	}

	public void setChapterList(Vector<SEEBPluginChapter> chapters, String currentId)
	{
		this.chapters = chapters;
		// The current chapter is set after the list so the redraw marks against the new chapters.
		setCurrentChapter(currentId);
	}

	public void setCurrentChapter(String chapterIndex)
	{
		currentChapter = chapterIndex;
		refreshChapterList();
	}

	public void refreshChapterList()
	{
		// Rebuilds every row, e.g. a name followed by " · " and each mark string, in the order
		// current, cached, paid.
		chapterAdapter.clear();
		for (SEEBPluginChapter chapter : chapters)
		{
			StringBuilder row = new StringBuilder(String.valueOf(chapter.getChapterName()));
			// A zero entry means that mark is absent and is skipped below.
			int[] marks = { chapter.getChapterIndex().equals(currentChapter) ? R.string.mark_current : 0,
					chapter.isDownload() ? R.string.mark_cached : 0, isPaid(chapter.getChapterIndex()) ? R.string.mark_paid : 0 };
			for (int mark : marks)
			{
				if (mark != 0)
				{
					row.append(" · ").append(view.getContext().getString(mark));
				}
			}
			chapterAdapter.add(row.toString());
		}
	}

	public void refreshCatalog()
	{
		bookView.setText(view.getContext().getString(R.string.catalog_info, bookName, author, chapterCount));
		cachedView.setText(view.getContext().getString(R.string.cached_up_to, cachedChapterIndex));
		// The line is shown only once at least one chapter is cached.
		cachedView.setVisibility(cachedChapterIndex > 0 ? View.VISIBLE : View.GONE);
	}

	public void refreshBookmarks()
	{
		bookmarkAdapter.clear();
		// Without a manager the bookmark list stays empty.
		if (bookmarkManager != null)
		{
			for (BookmarkItem bookmark : bookmarkManager.bookmarks)
			{
				bookmarkAdapter.add(view.getContext().getString(R.string.bookmark_row, bookmark.chapterName, bookmark.percent));
			}
		}
	}

	/** Shows the chapter list at the current chapter, and the bookmarks as they are. */
	public void show()
	{
		showTab(false);
		refreshBookmarks();
		// The loop does not stop at a match, so with duplicate indexes the last one is selected.
		// With no match the selection is left as it was.
		for (int i = 0; i < chapters.size(); i++)
		{
			if (chapters.get(i).getChapterIndex().equals(currentChapter))
			{
				chapterListView.setSelection(i);
			}
		}
	}

	public void setVisible(boolean visible)
	{
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The older reader's book: its chapters, marked cached when their first file is on the device. */
	public void setCatalog(Catalog catalog, String currentId)
	{
		this.catalog = catalog;
		Vector<SEEBPluginChapter> list = new Vector<SEEBPluginChapter>();
		for (Chapter chapter : catalog.chapters)
		{
			SEEBPluginChapter item = new SEEBPluginChapter();
			item.setChapterIndex(chapter.id);
			item.setChapterName(chapter.title);
			// A chapter counts as cached if the book is local or its first segment's file exists.
			// A chapter with no segments is cached only when local.
			item.setDownload(local || (!chapter.segments.isEmpty() && new File(bookDir + chapter.segments.get(0).path).exists()));
			list.add(item);
		}
		// The count is set before refreshCatalog so the header shows it, and the list is built
		// last.
		setChapterCount(list.size());
		refreshCatalog();
		setChapterList(list, currentId);
	}

	public void setBookDir(String bookDir)
	{
		this.bookDir = bookDir;
	}

	public void setLocal(boolean local)
	{
		this.local = local;
	}

	/**
	 * These setters give the older reader's names to the same state.
	 */
	public void setContentId(String contentId)
	{
		setBookId(contentId);
	}

	public void setAuthorName(String authorName)
	{
		setAuthor(authorName);
	}

	public void setFeeChapterId(String feeChapterId)
	{
		setFeeChapterIndex(feeChapterId);
		// Unlike setFeeChapterIndex, this also redraws the rows so the paid marks show at once.
		refreshChapterList();
	}

	public void setBookmarkStore(BookmarkManager bookmarkStore)
	{
		setBookmarkManager(bookmarkStore);
	}

	public void setCurrentChapterId(String chapterId)
	{
		setCurrentChapter(chapterId);
	}

	public String getCurrentChapterId()
	{
		return currentChapter;
	}

	public void setCatalogOnly(boolean catalogOnly)
	{
		setViewCatalogMode(catalogOnly);
	}

	/** The package's name, its source and whether the book is a serial do not show in the catalog. */
	public void setSeebFileName(String seebFileName)
	{
	}

	public void setSourcePath(String sourcePath)
	{
	}

	public void setSerial(boolean serial)
	{
	}
}
