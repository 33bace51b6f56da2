package com.alnedex.hmreader.app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.widget.BookView;
import com.google.gson.Gson;

import host.AndroidHost;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's reader in read mode, opened from the shelf as a user does: on the server's books.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
	private StubServer server;
	private HmServer hm;
	private AndroidHost host;
	private Activity reader;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.get();
		hm = HmServer.register(server);
		hm.activities.remove(2);
		server.requests.clear();
		AppConfigUtil.updateConfig(null);
		ShadowDialog.reset();
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	private void waitFor(Callable<Boolean> done) throws Exception
	{
		assertTrue(host.runUntil(done, 20000));
	}

	/** Puts the book on the shelf, starts P1 on the shelf tab and opens the book there. */
	private void open(String json) throws Exception
	{
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
		host = AndroidHost.launch("com.alnedex.hmreader.");
		FragmentActivity main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		waitFor(() -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
		GridView grid = (GridView) main.findViewById(R.id.book_grid);
		waitFor(() -> grid.getChildCount() > 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(() -> host.current() instanceof BookReadActivity2_ && page() != null);
		reader = host.current();
	}

	private BookView bookView()
	{
		return (BookView) host.current().findViewById(R.id.book_view);
	}

	private TextChapter.PageInfo page()
	{
		return bookView() == null ? null : bookView().getCurrentPage();
	}

	/** The text of the page shown. */
	private String pageText()
	{
		TextChapter chapter = bookView().getCurrentChapter();
		return chapter.content().substring(page().startPosition, page().endPosition + 1);
	}

	@Test
	public void aTextBookOpensAtItsFirstChapter() throws Exception
	{
		open("{bookId:'b1',name:'三体',visibility:true,lastReadTime:1}");
		System.out.println("pages " + bookView().getCurrentChapter().getPagesCount() + " " + pageText());
		assertTrue(pageText().startsWith("第1章第1段。"));
	}
}
