package com.alnedex.hmreader.app.book.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import host.AndroidHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.HmServer;
import stubserver.StubServer;

/**
 * The book detail screen over the running app, as an activity of the shelf opens it: the book the
 * server describes, and a load that failed loads again on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest
{
	private HmServer hm;
	private AndroidHost host;
	private Activity main;

	@Before
	public void setUp() throws Exception
	{
		hm = HmServer.register(StubServer.get());
		hm.activities.clear();
		AppConfigUtil.updateConfig(null);
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = host.current();
		assertTrue(host.runUntil(() -> AppConfigUtil.getConfig() != null, 20000));
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	private BookDetailActivity open(String bookId) throws Exception
	{
		Activity below = host.current();
		ActivityInfo info = new ActivityInfo();
		info.setCode("A9");
		BookDetailActivity.start(below, bookId, info);
		assertTrue(host.runUntil(() -> host.current() instanceof BookDetailActivity && host.current() != below, 10000));
		return (BookDetailActivity) host.current();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailShowsTheBookTheServerDescribes() throws Exception
	{
		for (String bookId : new String[] { "B1001", "B1002" })
		{
			BookDetailActivity detail = open(bookId);
			JSONObject book = hm.books.get(bookId);
			assertTrue(bookId, host.runUntil(() -> detail.findViewById(R.id.book_read).isShown(), 5000));
			assertEquals(book.getString("name"), text(detail, R.id.book_name));
			assertEquals(book.getString("author"), text(detail, R.id.book_author));
			assertEquals(book.getString("name"), detail.getTitle().toString());
			assertEquals("A9", detail.activityInfo.getCode());
		}
	}

	@Test
	public void aBookTheServerDoesNotKnowShowsWhyAndATapLoadsItAgain() throws Exception
	{
		BookDetailActivity detail = open("B2001");
		assertTrue(host.runUntil(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(main.getString(R.string.hm_load_failed), text(detail, R.id.book_state));
		assertEquals(View.GONE, detail.findViewById(R.id.book_read).getVisibility());

		hm.books.put("B2001", new JSONObject().put("bookId", "B2001").put("name", "晚潮").put("author", "林汐"));
		detail.findViewById(R.id.book_state).performClick();
		assertTrue(host.runUntil(() -> "晚潮".equals(text(detail, R.id.book_name)), 5000));
		assertEquals(View.GONE, detail.findViewById(R.id.book_state).getVisibility());
	}
}
