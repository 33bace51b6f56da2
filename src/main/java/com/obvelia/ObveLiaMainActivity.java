package com.obvelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.content.Book;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.purchase.PurchaseManager;
import com.iflytek.pay.interfaces.IObserver;
import com.renledor.NetworkDelegate.NetworkState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.R;

/**
 * The main screen: the shelf of books the readers have put there.
 */
public class ObveLiaMainActivity extends ObveLiaBaseActivity
{
	/**
	 * The shelf's entries, kept in a file of the application's.
	 */
	public static class Bookshelf
	{
		private final List<BookItemInfo> items = new ArrayList<BookItemInfo>();
		private File file = null;

		@SuppressWarnings("unchecked")
		synchronized void load(File file)
		{
			this.file = file;
			items.clear();
			if (file.exists())
			{
				try
				{
					ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
					items.addAll((List<BookItemInfo>) input.readObject());
					input.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		public synchronized BookItemInfo findBookItem(String contentId)
		{
			for (BookItemInfo item : items)
			{
				if (item.getContentID().equals(contentId))
				{
					return item;
				}
			}
			return null;
		}

		/** Puts the entry first on the shelf in place of the book's earlier one; save writes the shelf. */
		public synchronized void saveRecord(BookItemInfo item, boolean save)
		{
			BookItemInfo existing = findBookItem(item.getContentID());
			if (existing != null)
			{
				items.remove(existing);
			}
			items.add(0, item);
			if (save && file != null)
			{
				try
				{
					ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
					output.writeObject(new ArrayList<BookItemInfo>(items));
					output.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		synchronized BookItemInfo get(int position)
		{
			return items.get(position);
		}

		synchronized List<String> names()
		{
			List<String> names = new ArrayList<String>();
			for (BookItemInfo item : items)
			{
				names.add(item.getContentName());
			}
			return names;
		}
	}

	public static ObveLiaMainActivity instance = null;
	public static ObveLiaMainActivity mainActivity = null;
	public static Context appContext = null;
	public static Context requestContext = null;
	public static final Bookshelf bookshelf = new Bookshelf();
	/** The logged-in user's balance, as the server last told it. */
	public static float balance = 0f;

	/**
	 * Takes the balance that is asked for after a login.
	 */
	public static final ServerInterfaceDelegate balanceDelegate = new ServerInterfaceDelegate()
	{
		@Override
		public void InterfaceNotify(ServerInterface si, NetworkState state, int error, int requestId, byte[] data,
				int dataLen, String fileName, Header[] headers)
		{
			try
			{
				JSONObject answer = new JSONObject(new String(data, 0, dataLen, "UTF-8"));
				if (answer.getInt("status") == 1000)
				{
					balance = (float) answer.getJSONObject("data").getDouble("balance");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private ArrayAdapter<String> shelfAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obvelia_main);
		instance = this;
		mainActivity = this;
		appContext = getApplicationContext();
		requestContext = this;

		ObveLiaTitleView titleView = (ObveLiaTitleView) findViewById(R.id.title);
		titleView.setTitle(getString(R.string.app_name), 0, 0, false);
		titleView.setButtonVisible(1, false);

		bookshelf.load(new File(getFilesDir(), "bookshelf"));
		shelfAdapter = new ArrayAdapter<String>(this, R.layout.shelf_item, R.id.shelf_item_name);
		ListView shelfList = (ListView) findViewById(R.id.shelf_list);
		shelfList.setEmptyView(findViewById(R.id.shelf_empty));
		shelfList.setAdapter(shelfAdapter);
		shelfList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openBook(bookshelf.get(position));
			}
		});
		showShelf();
	}

	/**
	 * Opens a shelf book in the reader at its reading position. The book's information goes to the
	 * reader from the shelf entry, as the detail page hands it over for a book it shows.
	 */
	private void openBook(BookItemInfo item)
	{
		Book book = new Book();
		book.setId(item.getContentID());
		book.setName(item.getContentName());
		book.setAuthor(item.getWriterName());
		book.setChapterListSize(item.getChapterListSize());
		book.setFeeChapterIndex(item.getFeeChapterIndex());
		book.setLatestChapterIndex(item.getLatestChapterIndex());
		book.setCoverUrl(item.getCoverURL());
		book.setSerial(item.getIsSerial());
		book.setOver(item.getIsFinish());
		book.setReadToFinalPage(item.isReadToFinalPage());
		book.setHasUpdate((item.getItemType() & BookItemInfo.ITEMTYPE_UPDATE) != 0);
		BookManager.getInstance().setCacheBook(book);
		startActivity(new Intent(this, GuGuBookReadActivity.class).putExtra("contentID", item.getContentID())
				.putExtra("openedChapterID", item.getChapterIndex()).putExtra("position", item.getBookmarkOffset())
				.putExtra("IS_FROMBOOKSHELF", true));
	}

	private void showShelf()
	{
		shelfAdapter.clear();
		shelfAdapter.addAll(bookshelf.names());
	}

	public BookItemInfo getExistItemInfo(String contentId)
	{
		return bookshelf.findBookItem(contentId);
	}

	/**
	 * Puts the book on the shelf as a reading mark, replacing its earlier entry.
	 */
	public void addSystemBookmark(BookItemInfo item, boolean save)
	{
		item.setItemType(BookItemInfo.ITEMTYPE_SYSTEMBOOKMARK);
		bookshelf.saveRecord(item, save);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				showShelf();
			}
		});
	}

	/**
	 * The login screen ran again over this one; the user may have changed.
	 */
	public void onLoginFinished()
	{
		showShelf();
	}

	/**
	 * Opens the login page of the login screen.
	 */
	public static void showLogin()
	{
		Intent intent = new Intent(instance, ObveLiaLoginActivity.class);
		intent.putExtra("viewtype", 1);
		instance.startActivity(intent);
	}

	/**
	 * Offers the book being read (the session's) for sale from its fee chapter on: a guest logs in
	 * first; a user sees on the purchase screen the price the server asks and their balance. The
	 * purchase screen answers the screen in front (request 1000).
	 */
	public static void showPurchaseDialog()
	{
		if (!SystemInfo.isLogin())
		{
			showLogin();
			return;
		}
		final String bookId = session.getBookId();
		BookManager.getInstance().syncBookBaseInfo(new DataObserver()
		{
			void onData(JSONObject book) throws Exception
			{
				final String feeChapter = book.getString("feeChapter");
				PurchaseManager.getInstance().syncGetPurchaseInfo(new DataObserver()
				{
					void onData(JSONObject price) throws Exception
					{
						Activity front = ServerInterface.currActivity;
						front.startActivityForResult(new Intent(front, ObveLiaUnFullActivity.class)
								.putExtra("chargeWay", price.getInt("chargeWay")).putExtra("pricePlanList", price.getString("pricePlanList"))
								.putExtra("coins", price.getInt("coins")).putExtra("price", Float.parseFloat(price.getString("price")))
								.putExtra("userCoins", price.getInt("userCoins")).putExtra("chapterID", feeChapter)
								.putExtra("chapterIndex", feeChapter).putExtra("contentID", bookId), 1000);
					}
				}, bookId, feeChapter);
			}
		}, bookId, 0);
	}

	/** Hears the "data" of a server's answer; an answer without it is dropped. */
	private abstract static class DataObserver implements IObserver
	{
		abstract void onData(JSONObject data) throws Exception;

		public void onStart()
		{
		}

		public void onResult(Result result)
		{
			try
			{
				onData(new JSONObject(result.getJsonResult()).getJSONObject("data"));
			}
			catch (Exception e)
			{
				onError(-2);
			}
		}

		public void onError(int errorCode)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}
}
