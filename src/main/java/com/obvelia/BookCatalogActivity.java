/*
 * Shows a book's table of contents and its bookmarks in two tabs, and opens the reader screen at a
 * chosen chapter or bookmark. onCreate reads the launch extras and the static pending fields. It
 * then gets the catalog one of three ways: through a BookLoader for an http address, by reading
 * book.ncx from a local .seeb package (unpacking it first if needed), or from a BookLoader when no
 * package name is given. Chapters are filtered and split into groups of fifty for the expandable
 * list, and an http book rebuilds them when onBookLoaded posts to updateHandler. Taps pass the
 * loader, catalog and bookmark store to ObveLiaBookRead through its static fields before starting
 * it, and a long leftward swipe on either list closes the screen.
 */
package com.obvelia;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.BookLoader;
import unnamed.BookLoaderListener;
import unnamed.BookmarkItem;
import unnamed.BookmarkManager;
import unnamed.Catalog;
import unnamed.Chapter;
import unnamed.ChapterGroup;
import unnamed.ChapterListAdapter;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.PurchaseState;
import unnamed.ResourceIds;
import unnamed.SeebUnpacker;
import unnamed.Segment;
import unnamed.StringIds;
import unnamed.TitleViewActionListener;
import unnamed.BookmarkListAdapter;

public class BookCatalogActivity extends ObveLiaBaseActivity implements BookLoaderListener, TitleViewActionListener {
	
	/**
	 * Hand-off slots filled by whoever starts this screen. onCreate copies each one into an
	 * instance field and sets it back to null, so a later launch cannot pick up a stale value.
	 */
	public static BookLoader pendingBookLoader = null;
	public static BookItemInfo pendingBookInfo = null;
	public static BookmarkManager pendingContentData = null; // 當前的ContentData

	
	private ExpandableListView chapterList = null;  // 章節列表
	 ChapterListAdapter chapterAdapter = null;      // 章節表的Adapter
	
	
	private ListView bookmarkList = null;				// 卷標list
	private BookmarkListAdapter bookmarkAdapter = null;				// 卷標的adapter
	 
	Catalog bookData = null;                 	// 整本書的資料
	/**
	 * Directory that each chapter segment path is appended to. openChapter returns early while it
	 * is null.
	 */
	String basePath = null;						// 整本書的路徑
	
	boolean isLocalFile = false;				// 開啟的是否是本機的檔案
	String seebFileName = null;
	String contentId = null;					// book identifier
	BookLoader bookLoader = null;			// 載入book的資料
	BookItemInfo bookInfo = null;					// 書本的資訊
	
	TextView contentNameView = null;			// 書的名稱
	
	private Handler updateHandler = null;									// View更新的handler
	private BookmarkManager contentData = null;			// 書本的內容資料
	private FrameLayout listContainer = null;								// 包含兩個ListView的容器
	
	boolean swipeClosing = false;											// 使用者想要結束這個View, 做SwipeGesture時發生(往左)
	float touchDownX = 0, touchDownY = 0;									// 觸摸螢幕的坐標
	boolean bookmarkMode = false;
	private TextView chapterTab = null,bookmarkTab = null;
	
	private TextView latestChapterView = null;
	
	/**
	 * Both stay -1 unless buildVolumes finds the opened chapter. The group is an index into
	 * volumeGroups, and the child counts only that group's kept chapters.
	 */
	private int selectedGroup = -1;											// 所要顯示的group(已經在閱讀的group)
	private int selectedChild = -1;											// 所要顯示的child(group之下的child)
	
	// 傳進此Activity的一些內容
	private String openedChapterId = null;
	String bookName = null;
	String authorName = null;
	boolean isSerial = false;
	/**
	 * First chapter that needs a purchase. It arrives as a decimal chapter number for
	 * Integer.parseInt, and it is replaced by that chapter's id once the catalog is read. When it
	 * is null or empty, the purchase gate is off.
	 */
	private String feeChapterId = "";
	
	/**
	 * Holds the ChapterGroup objects built by buildVolumes. The same list object is handed to the
	 * chapter adapter, so it is cleared and refilled rather than replaced.
	 */
	private List volumeGroups = new ArrayList();

    // -----------------------------------------------------------------------------------------
  	// 過濾出有需要顯示的章節
  	private Vector filterChapters(Vector srcChapters) {
  		Vector v = new Vector();
  		
  		// Order is kept. Null entries and chapters with neither a title nor an id are dropped, and
  		// a chapter with only one of the two stays.
  		for (int i = 0; i < srcChapters.size(); i++) {
  			Chapter c = (Chapter)srcChapters.get(i);
  			if (c != null && (c.title != null || c.id != null)) {
  				v.add(c);
  			}	
  		}
  		
  		return v;
  	}

    // -----------------------------------------------------------------------------------------
  	// Tab的顯示
  	final void refreshTabs() {

  		// The long drawables are for the chapter tab and the short ones for the bookmark tab, each
  		// with a selected and an unselected look.
  		Resources resources = getResources();
  		Drawable longTab = resources.getDrawable(DrawableIds.longTab);
  		Drawable longTabSelected = resources.getDrawable(DrawableIds.longTabSelected);
  		Drawable shortTabSelected = resources.getDrawable(DrawableIds.shortTabSelected);
  		Drawable shortTabNormal = resources.getDrawable(DrawableIds.shortTabNormal);
  		  		
  		if (!bookmarkMode) {
  			latestChapterView.setVisibility(View.VISIBLE);
  		
  			chapterTab.setBackgroundDrawable(longTabSelected);
  			bookmarkTab.setBackgroundDrawable(shortTabNormal);
  		
  			// The container holds only one of the two lists at a time. Checking its first child
  			// keeps a list from being added while it is already attached, which Android rejects
  			// with an exception.
  			if (bookmarkList.equals(listContainer.getChildAt(0))) {
  				listContainer.addView(chapterList);
  				listContainer.removeView(bookmarkList);
  			}
  		}
  		else {
  			latestChapterView.setVisibility(View.GONE);
  		
  			chapterTab.setBackgroundDrawable(longTab);
  			bookmarkTab.setBackgroundDrawable(shortTabSelected);
  		
  			if (chapterList.equals(listContainer.getChildAt(0))) {
  				listContainer.addView(bookmarkList);
  				listContainer.removeView(chapterList);
  			}
  		}
  	
  	}

    // -----------------------------------------------------------------------------------------

  	// 依傳入的章節物件，以及要開啟的章節的開始資訊，開啟章節
  	private void openChapter(Chapter itemData) {
  			
  		// The guards run in order: a swipe in progress, no catalog yet, then a missing path,
  		// chapter or segment list. Each one returns with no feedback.
  		if (swipeClosing)
  			return;
  			
  		if (bookData == null)
  			return;
  			
  		if (basePath == null || itemData == null || itemData.segments == null)
  			return;
  		
  		// Ids are compared by length first and then as text, which orders digit strings without
  		// leading zeros as numbers. With a fee id of "120", "99" opens freely, while "121" and
  		// "1000" need a purchase.
  		if (feeChapterId != null && feeChapterId.length() > 0 && 
	    		(itemData.id.length() > feeChapterId.length()  ||  
	    			(itemData.id.length() == feeChapterId.length() && itemData.id.compareTo(feeChapterId) >= 0)) &&
	    		!PurchaseState.isPurchased()) {
	    			
	    			ObveLiaMainActivity.showPurchaseDialog();
	    		}
	    		else {
	    			// Only the first segment builds the file path, so at least one segment is
	    			// assumed.
	    			Segment part = (Segment)itemData.segments.get(0);
	    			String nowPath = basePath + part.path;
  			
  			// These statics hand the live objects to ObveLiaBookRead, since the intent carries
  			// only strings, numbers and flags.
  			ObveLiaBookRead.sharedBookSource = bookLoader;
  			ObveLiaBookRead.sharedProgressRecord = bookInfo;
  			ObveLiaBookRead.preloadedChapter = itemData;
  			ObveLiaBookRead.sharedBookmarkStore = contentData;
  			ObveLiaBookRead.sharedCatalog = bookData;
  			// Position 0 opens at the chapter start, and the fee extra is the id form here.
  			// FLAG_ACTIVITY_CLEAR_TOP reuses a reader already in the task and drops any activities
  			// above it.
  			startActivity(
  					new Intent(getApplicationContext(), 
  										ObveLiaBookRead.class)
  	 										.setAction(Intent.ACTION_VIEW)
  	 										.putExtra("openedSeebFileName", seebFileName)
  	 	  									.putExtra("openedFileName", nowPath)	
  											.putExtra("contentName", bookData.name)
  											.putExtra("contentID", contentId)
  											.putExtra("isLocalFile", isLocalFile)
  											.putExtra("openedChapterID", itemData.id)
  	 										.putExtra("position", 0)
  	 										.putExtra("bookName", bookName)
  	 										.putExtra("authorName", authorName)
  	 										.putExtra("feeChapterID", feeChapterId)
  	 										.putExtra("isSerial", isSerial)
  	 										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  		}
  	}
  
  	// ------------------------------------------------------------------------------------------------------------------------------------------
  	
  	// 每50章分為一組
  	private void buildVolumes(Vector srcContent) {

  		// A null or empty list adds no groups.
  		if (srcContent != null && srcContent.size() > 0) {

  			int topCount = 50;
  	  		// This is ceiling division. With 120 chapters, 120 % 50 is 20, so there are 120/50 + 1
  	  		// = 3 groups, while 100 chapters give exactly 2.
  	  		int volumeCount = (srcContent.size() % topCount == 0) ? (srcContent.size()/topCount) : 
  	  			srcContent.size() /topCount + 1;

  	  		for (int i = 0; i < volumeCount; i++) {
  	  			int startIndex = i*topCount;
  	  			int endIndex = i*topCount + topCount - 1;
  	  		
  	  			// The last group is clamped. For i = 2 with 120 chapters, 149 becomes 119, and the
  	  			// title reads "101~120章节".
  	  			if (endIndex >= srcContent.size())
  	  				endIndex = srcContent.size() - 1;
  	  		
  	  			ChapterGroup itemData = new ChapterGroup(this, null);
  	  			itemData.title = String.valueOf(startIndex + 1) + "~" + String.valueOf(endIndex + 1) + "章节";
  	  		
  	  			Vector v = new Vector();
  	  			Chapter chapter = null;
  	  			for (; startIndex <= endIndex; startIndex++) {
  	  				chapter = (Chapter)srcContent.get(startIndex);
  	  				if (chapter != null) {
  	  					v.add(chapter);
  	  				
  	  					// 已開啟的章節在此section
  	  					if (chapter.id != null && openedChapterId.equalsIgnoreCase(chapter.id)) {
  	  						selectedGroup = i;
  	  						selectedChild = v.size() - 1;
  	  					}
  	  				}
  	  			}
  	  		
  	  			itemData.chapters = v;
  	  			// Groups are only appended here, so a caller that rebuilds must clear volumeGroups
  	  			// first, as handleMessage does.
  	  			volumeGroups.add(itemData);
  	  		}
  		}
  	}

	@Override
	public void onBookLoaded(int taskType, int result, Catalog bookData, int bookState,
			boolean bCanceled) {
		
		// onDestroy cancels the loader, and a canceled callback is dropped.
		if (bCanceled)
			return;
		
		// A zero result means the book could not be loaded, and the screen closes.
		if (result == 0) {
			finish();
			return;
		} 

		// Only task types 905 and 906 are handled; any other type does nothing.
		switch (taskType) {

		case 905:
		case 906:
		
		if (bookData != null) {
			// 寫入bookData
			this.bookData = bookData;
			// The fee chapter's number becomes its id, as for a package on the device.
			if (feeChapterId != null && feeChapterId.length() > 0) {
				// For example, a feeChapterId of "30" is replaced by the id of the chapter that
				// getChapterAt(30) returns; when that call gives null, the number stays.
				Chapter feeChapter = bookData.getChapterAt(Integer.parseInt(feeChapterId));
				if (feeChapter != null)
					feeChapterId = feeChapter.id;
			}
			
			basePath = bookLoader.getBookDir();
			if (bookData.contentRoot != null) {
				// The search starts after index 0, so a leading slash is skipped. A contentRoot of
				// "/OEBPS/text/c1.html" appends "/OEBPS", and a root with no later slash is
				// appended whole.
				int foundIndex = bookData.contentRoot.indexOf("/", 1);
				if (foundIndex == -1)
					basePath += bookData.contentRoot;
				else
					basePath += (bookData.contentRoot.substring(0, foundIndex));
			}
			
			// 更新畫面的圖片章節資訊
			Message msg = updateHandler.obtainMessage();
			// The result travels in arg1. handleMessage rebuilds only when it is non-zero, and it
			// always is here because zero returned earlier.
			msg.arg1 = result;
			updateHandler.sendMessage(msg);
		}

		break;
		}
	}
	
	// -----------------------------------------------------------------------------------------------
	
    
    @Override
    public void doTitleViewAction(ObveLiaTitleView titleView, int which) {
    	
    	// Action 1 is the back button.
    	if (which == 1) {
    		// 返回按鈕(finish這個Activity)
    		finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.bookCatalog);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// The extras bundle is assumed present, since every field below is read from it directly.
		isLocalFile = bundle.getBoolean("isLocalFile");
		seebFileName = bundle.getString("openedSeebFileName");
		contentId = bundle.getString("contentID");
		openedChapterId = bundle.getString("openedChapterID");
		String openedFileName = bundle.getString("openedFileName");
		bookName = bundle.getString("bookName");
		authorName = bundle.getString("authorName");
		feeChapterId = bundle.getString("feeChapterID");
		isSerial = bundle.getBoolean("isSerial");
		// The book being read, whose order the purchase check asks about.
		session.setCurrentBook(contentId, bookName);
		
		latestChapterView = (TextView) this.findViewById(ResourceIds.latestChapter);

		// titleView
		ObveLiaTitleView titleView = (ObveLiaTitleView) findViewById(ResourceIds.titleView);
		if (titleView != null) {
			titleView.setTitleViewListener(this);
			titleView.setStyle(
					1, 
					DrawableIds.backButton, 
					DrawableIds.backButtonPressed);
		
			titleView.setTitle(
					bookName,
					0,
					0,
					false);
		}
		// 设置title的高度
		RelativeLayout layout = (RelativeLayout) titleView.findViewById(ResourceIds.titleLayout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.height = (int)DimenIds.titleBar.height;
			
		contentData = pendingContentData;
		pendingContentData = null;
		
		// 物件尚未產生, 建一個
		if (contentData == null)
			contentData = new BookmarkManager(null, contentId, null);
			
		bookInfo = pendingBookInfo;
		pendingBookInfo = null;
			
		boolean taskDone = false;
		String nowPath = null;
		if (seebFileName != null && seebFileName.length() > 0 && openedFileName != null) {
				
			// 網路檔案格式
			if (seebFileName.regionMatches(true, 0,
	                "http://", 0, 7)) {
				isLocalFile = false;
				bookLoader = new BookLoader(seebFileName, this, null, this, pendingBookLoader);		
				// A handed-over loader already holds its data, so onBookLoaded is called directly
				// further down instead of waiting for a callback.
				if (pendingBookLoader != null)
					taskDone = true;
    		
				// The handler is bound to the main thread's looper, and its message runs only
				// after the current work ends. Even when onBookLoaded posts from inside onCreate,
				// the adapter exists by the time handleMessage runs.
				updateHandler = new Handler() {
		   			@Override
					public void handleMessage(Message msg) {

					if (msg.arg1 != 0) {
						if (contentNameView != null)
						contentNameView.setText(bookData.name);
					
						volumeGroups.clear();
						buildVolumes(filterChapters(bookData.chapters));
						chapterAdapter.notifyDataSetChanged();
						showLatestChapter();
					}
		   			}
	  			};
			}
			else {
				// 開啟的是seeb檔案
				nowPath = openedFileName;	
				int foundIndex = -1;

				// Only a ".seeb" extension keeps foundIndex. Any other name leaves nowPath as the
				// opened file, and basePath is then derived from a META-INF segment further down.
				if ((foundIndex = nowPath.lastIndexOf('.')) != -1) {
					if (!nowPath.substring(foundIndex).equals(".seeb"))
						foundIndex = -1;
				}

				if (foundIndex != -1) {
					File file = new File(nowPath);	
					
					if (file != null && file.exists()) {
		   				// For example, "/sdcard/a.seeb" gives a basePath of "/sdcard/a" and a
		   				// catalog path of "/sdcard/a/META-INF/book.ncx".
		   				basePath = nowPath.substring(0, foundIndex);
		   				nowPath = basePath + "/META-INF/book.ncx";
		   				file = new File(nowPath);

		   				if (file != null) {
							if (!file.exists()) {
    		   					// The package is unpacked only when the catalog file is missing. A
    		   					// return of 1 counts as success, and the file is checked again
    		   					// afterwards.
    		   					SeebUnpacker parser = new SeebUnpacker();
		   						if (parser == null || 
		   							parser.unpack(openedFileName) != 1) 
		   							nowPath = null;
    		   					else {
		   							if (!file.exists())
		   								nowPath = null;
		   						}
		   					}
		   				}
		   				else
		   					nowPath = null;
					}
					else
						nowPath = null;
				}
			}
		}	
		
		if (seebFileName != null && seebFileName.length() != 0) {
			// taskDone is set only in the http branch, where a loader was handed over.
			if (taskDone) {
				this.onBookLoaded(
						905,
						1,
						bookLoader.getCatalog(),
						0,
						false);
			}
			// 非網路檔案
			else if (nowPath != null) {
				if (basePath == null) {
	   				// For example, "/x/book/META-INF/book.ncx" gives a basePath of "/x/book", with
	   				// the separator before META-INF dropped.
	   				int startIndex = nowPath.indexOf("META-INF",0);
	   				if (startIndex != -1) {
	   					basePath = nowPath.substring(0, startIndex - 1);
	   				}
				}

				if (basePath != null) {
					
					bookData = new Catalog();
					if (bookData != null) {
						bookData.load(nowPath);
						
						// This turns the fee chapter number into an id, the same conversion
						// onBookLoaded makes.
						if (feeChapterId != null && feeChapterId.length() > 0 &&
							seebFileName != null && seebFileName.length() > 0) {
							
								Chapter feeChapter = bookData.getChapterAt(
									Integer.parseInt(feeChapterId));
								if (feeChapter != null)
									feeChapterId = feeChapter.id;
							}
						
						if (bookData.contentRoot != null) {
							int foundIndex = bookData.contentRoot.indexOf("/", 1);
							if (foundIndex == -1)
								basePath += bookData.contentRoot;
							else
								basePath += (bookData.contentRoot.substring(0, foundIndex));
						}
					}
				}
			}
		}
		// 未指定seeb檔案
		else {
			// With no package name, the loader is still built. Its catalog is reused when it
			// already has one; otherwise one is read from the loader's catalog path and stored
			// back in the loader.
			bookLoader = new BookLoader(seebFileName, this, null, this, pendingBookLoader);
			
			if (bookLoader != null) {
				bookData = bookLoader.getCatalog();
				
				// 需下載完整book資料	
				if (bookData == null) {
					bookData = new Catalog();
					if (bookData != null) {
						bookLoader.setCatalog(bookData);
						String ncxPath = bookLoader.getCatalogPath();
						bookData.load(ncxPath);
					}
				}
				
				basePath = bookLoader.getBookDir();
				if (bookData.contentRoot != null) {
					int foundIndex = bookData.contentRoot.indexOf("/", 1);
					if (foundIndex == -1)
						basePath += bookData.contentRoot;
					else
						basePath += (bookData.contentRoot.substring(0, foundIndex));
				}
			}
		}
		// The handed-over loader is cleared only after the http branch or the branch without a
		// package name has given it to the new BookLoader.
		pendingBookLoader = null;
			
		// 建立listcontainer
		listContainer = (FrameLayout) findViewById(ResourceIds.listContainer);
			
		// 建立chapter的listview
		chapterList = (ExpandableListView) findViewById(ResourceIds.chapterList);
		// The groups are built only on the first creation of the adapter.
		if (chapterAdapter == null) {
			// 依章節建立分組
			buildVolumes((bookData != null) ? this.filterChapters(bookData.chapters) : null);
			chapterAdapter = new ChapterListAdapter(this, this, volumeGroups);
		}
			
		chapterList.setGroupIndicator(null);
		chapterList.setAdapter(chapterAdapter);

		// The group that holds the opened chapter is expanded, and that chapter is scrolled into
		// view.
		if (selectedGroup != -1 && selectedChild != -1) {
			chapterList.expandGroup(selectedGroup);
			chapterList.setSelectedChild(selectedGroup, selectedChild, true);
		}
			
		chapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Chapter chapter =
					chapterAdapter.getChapter(groupPosition, childPosition);

				openChapter(chapter);
				// Returning false leaves the click unmarked as handled.
				return false;
			}
		});
			
		// 新增touch事件
		chapterList.setOnTouchListener(touchListener);
		if (listContainer != null) {
			bookmarkList = (ListView)findViewById(ResourceIds.volumeList);
				
			if (bookmarkAdapter == null) {
				bookmarkAdapter = new BookmarkListAdapter(this, this,
						(contentData != null) ? contentData.bookmarks : null);
			}
				
			bookmarkList.setAdapter(bookmarkAdapter);
			bookmarkList.setOnItemClickListener(itemClickListener);
				
			bookmarkList.setDividerHeight(0);
				
			// 新增touch事件
			bookmarkList.setOnTouchListener(touchListener);
				
			// The bookmark list starts detached, so the chapter list is the only child and
			// refreshTabs can swap the two.
			listContainer.removeView(bookmarkList);
		}
			
		chapterTab = (TextView)findViewById(ResourceIds.chapterTab);
		chapterTab.setTextColor(0xff000000);
		if (chapterTab != null)
			chapterTab.setTextSize(DimenIds.current.titleTextSize);
			
		bookmarkTab = (TextView)findViewById(ResourceIds.volumeTab);
		bookmarkTab.setTextColor(0xff000000);
		if (bookmarkTab != null)
			bookmarkTab.setTextSize(DimenIds.current.titleTextSize);
			
		// 重整
		refreshTabs();
		
		chapterTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the tab that is already active does nothing.
					if (bookmarkMode) {
						bookmarkMode = !bookmarkMode;
						refreshTabs();
					}
				}
			});
			
		bookmarkTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!bookmarkMode) {
						bookmarkMode = !bookmarkMode;
						refreshTabs();
					}
				}
			});
		
		// An http book shows its chapters once the loader has them.
		if (updateHandler == null)
			showLatestChapter();
		
	}

	final void showLatestChapter() {
		// The latest chapter is the last child of the last group.
		int groupCount = chapterAdapter.getGroupCount();
		
		int childrenCount = chapterAdapter.getChildrenCount(groupCount - 1);
			
		final Chapter latestChapter = 
				chapterAdapter.getChapter(groupCount - 1, childrenCount - 1);
		// A catalog that could not be read has no chapter: its hint shows instead.
		if (latestChapter == null) {
			latestChapterView.setText(StringIds.catalogLoadFailedHint);
			return;
		}
			
		latestChapterView.setVisibility(View.VISIBLE);
		latestChapterView.setSingleLine(true);
			
		latestChapterView.setTextColor(0xffda4400);
		latestChapterView.setTextSize(DimenIds.current.titleTextSize);
			
		// 顯示最新章節
		latestChapterView.setText(
				"        最新章节  " + latestChapter.title);
			
		latestChapterView.setBackgroundResource(DrawableIds.latestChapterBackground);

		latestChapterView.setEllipsize(TextUtils.TruncateAt.END);
			
		// This tap goes through openChapter, so the swipe guard and the purchase gate apply.
		latestChapterView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					
					openChapter(latestChapter);
				}
			});
	}

	/** The fee chapter as the reader takes it with a package: its number, as this screen got it. */
	private String feeChapterNumber() {
		int number = bookData.getChapterNumber(feeChapterId);
		// The catalog's number for the fee id is returned as text when it is positive; otherwise
		// feeChapterId comes back unchanged.
		return number > 0 ? String.valueOf(number) : feeChapterId;
	}

	/** The purchase screen answers 2000 once it sold the book. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 with result 2000 marks this contentId as bought, and the base class still
		// receives the result.
		if (requestCode == 1000 && resultCode == 2000)
			PurchaseState.setPurchased(contentId);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		if (bookLoader != null) 
			bookLoader.cancel();
		
		super.onDestroy();
	}


    @Override
	public void onResume() {
        super.onResume();

		// The bookmark list is refreshed each time the screen comes back.
		if (bookmarkAdapter != null) {
			// Bookmarks added in the reader show up when this screen comes back.
			bookmarkAdapter.notifyDataSetChanged();
		}
		
    	applyScreenSettings();
    }

	// -----------------------------------------------------------------------------------------------
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if (swipeClosing)
				return;
			
			if (contentData == null)
				return;
			
			// The position indexes the same bookmark list the adapter shows.
			BookmarkItem itemData = 
				contentData.bookmarks.get(position);
			
			if (basePath != null && itemData != null && itemData.chapterIndex != null) {
				
				// 檢查如果有付費點，並且沒有購買, 彈跳付費訊息
					if (feeChapterId != null && 
						feeChapterId.length() > 0 &&
						(itemData.chapterIndex.length() > 
							feeChapterId.length()  ||  
							(itemData.chapterIndex.length() == feeChapterId.length() && itemData.chapterIndex.compareTo(
									feeChapterId) >= 0)) &&
							!PurchaseState.isPurchased()) {
			
						ObveLiaMainActivity.showPurchaseDialog();
					}
					else {
						// Only three statics are set here. The reader gets the package name as the
						// opened file, the bookmark offset as the position and the fee chapter as
						// a number.
						ObveLiaBookRead.sharedBookSource = bookLoader;
			  			ObveLiaBookRead.sharedProgressRecord = bookInfo;
			  			ObveLiaBookRead.sharedBookmarkStore = contentData;
			  			startActivity(
			  					new Intent(getApplicationContext(), 
			  										ObveLiaBookRead.class)
			  	 										.setAction(Intent.ACTION_VIEW)
			  	 										.putExtra("openedSeebFileName", seebFileName)
			  	 	  									.putExtra("openedFileName", seebFileName)	
			  											.putExtra("contentName", bookData.name)
			  											.putExtra("contentID", contentId)
			  											.putExtra("isLocalFile", isLocalFile)
			  											.putExtra("openedChapterID", itemData.chapterIndex)
			  	 										.putExtra("position", itemData.offset)
			  	 										.putExtra("bookName", bookName)
			  	 										.putExtra("authorName", authorName)
			  	 										.putExtra("feeChapterID", feeChapterNumber())
			  	 										.putExtra("isSerial", isSerial)
			  	 										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				}
			}
	};
		
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();
				// Returning false lets the list still scroll and take clicks.
				return false;
			case MotionEvent.ACTION_MOVE:
				float valueX = event.getX();
				float valueY = event.getY();
				
				// 往左的滑動
				if ((valueX - touchDownX < -150) &&	// 往左, 相隔為150的距離
					(Math.abs(valueX - touchDownX) > 
					(Math.abs(valueY - touchDownY)))) {
					// Once set, this flag blocks chapter and bookmark opens. On finger up the
					// activity finishes.
					swipeClosing = true;
					// Returning true consumes the move, so the list does not scroll with it.
					return true;
				}
				
				break;
			case MotionEvent.ACTION_UP:
				// 是否要結束這個Activity的
				if (swipeClosing) {
					BookCatalogActivity.this.finish();
					return true;
				}
				
				break;
			}
			
			return false;
		}
		
	};

}
