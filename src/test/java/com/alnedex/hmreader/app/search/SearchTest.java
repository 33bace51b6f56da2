/*
 * Launches the app against the stub server, opens the search screen from the bookstore or the
 * shelf, then types, taps and reads its views. It checks hot keys, history, live suggestions, the
 * result tabs and what a found book opens. setUp clears the stub's activities, the config and the
 * kept articles; tests that need shelf books add them with keepOnShelf before opening the screen.
 * Every test opens the screen through openFromBookstore or openFromShelf, which set host, main and
 * search, and tearDown closes that host. texts and results render view groups as texts each
 * followed by |, the form every assertion compares.
 */
package com.alnedex.hmreader.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookDetailActivity;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.search.controller.SearchActivity_;
import com.alnedex.hmreader.app.search.controller.SearchArticleFragment;
import com.alnedex.hmreader.app.search.controller.SearchBookFragment;
import com.alnedex.hmreader.common.db.ArticleDao;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;

import host.AndroidHost;
import host.Frames;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.HmServer;
import stubserver.StubServer;

/**
 * P1's search screen, opened from the bookstore's search button or the shelf's: hot keys, history,
 * live search while typing, the result tabs and a found book's detail; on keys that match, keys
 * that don't and an empty one.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	private HmServer hm;
	private AndroidHost host;
	private FragmentActivity main;
	private SearchActivity_ search;

	@Before
	public void setUp() throws Exception
	{
		hm = HmServer.register(StubServer.get());
		hm.activities.clear();
		AppConfigUtil.updateConfig(null);
		// Kept articles are stored in the app's database and would otherwise remain from earlier
		// tests.
		ArticleDao.getInstance().getWritableDatabase().delete("article", null, null);
	}

	@After
	public void tearDown()
	{
		host.close();
	}

	/** Starts P1 and taps the bookstore's search button. */
	private void openFromBookstore() throws Exception
	{
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
		tapThenSearch(R.id.search);
	}

	/** Starts P1, chooses the shelf tab and taps its search button. */
	private void openFromShelf() throws Exception
	{
		host = AndroidHost.launch("com.alnedex.hmreader.");
		main = (FragmentActivity) host.current();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		// The bottom tab bar has two tabs once loaded, and the second is the shelf.
		assertTrue(host.runUntil(() -> tabs.getChildCount() == 2, 20000));
		tabs.getChildAt(1).performClick();
		tapThenSearch(R.id.top_right_icon);
	}

	private void tapThenSearch(int button) throws Exception
	{
		// The button is looked up on each check because it may not exist until its screen part is
		// shown.
		assertTrue(host.runUntil(() -> main.findViewById(button) != null && main.findViewById(button).isShown(), 20000));
		main.findViewById(button).performClick();
		assertTrue(host.runUntil(() -> host.current() instanceof SearchActivity_, 10000));
		search = (SearchActivity_) host.current();
	}

	private void waitFor(Callable<Boolean> done) throws Exception
	{
		assertTrue(Frames.run(search, 20000, done));
	}

	private void type(String key)
	{
		((EditText) search.findViewById(R.id.search_edit)).setText(key);
	}

	private void tap(int id)
	{
		search.findViewById(id).performClick();
	}

	/** The texts of the views with textId under the group with groupId, each ended by "|". */
	private static String texts(View root, int groupId, int textId)
	{
		ViewGroup group = (ViewGroup) root.findViewById(groupId);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++)
		{
			// A textId of 0 means each child is itself the TextView; otherwise the TextView is
			// looked up inside each child, and children without one are skipped. Two hot keys, for
			// example, give 长河|雪国来信|.
			TextView text = (TextView) (textId == 0 ? group.getChildAt(i) : group.getChildAt(i).findViewById(textId));
			if (text != null)
			{
				texts.append(text.getText()).append('|');
			}
		}
		return texts.toString();
	}

	private String texts(int groupId, int textId)
	{
		return texts(search.getWindow().getDecorView(), groupId, textId);
	}

	private boolean shown(int id)
	{
		return search.findViewById(id).isShown();
	}

	/** What a result tab shows once it has loaded: its rows, or its message. */
	private String results(Class<? extends Fragment> tab, int textId) throws Exception
	{
		// The one-element array lets the lambda hand back what it read.
		String[] shown = new String[1];
		waitFor(() -> {
			for (Fragment page : search.getSupportFragmentManager().getFragments())
			{
				View view = tab.isInstance(page) ? page.getView() : null;
				// Only a view of the requested tab that has finished loading counts. When the
				// message is shown it replaces the rows, and an empty result keeps the wait going.
				if (view != null && !view.findViewById(R.id.loading_view).isShown())
				{
					TextView message = (TextView) view.findViewById(R.id.search_result_message);
					shown[0] = message.isShown() ? message.getText().toString() : texts(view, R.id.search_result_list, textId);
					return !shown[0].isEmpty();
				}
			}
			return false;
		});
		return shown[0];
	}

	private String bookResults() throws Exception
	{
		return results(SearchBookFragment.class, R.id.search_book_name);
	}

	private static void keepOnShelf(String json)
	{
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson(json, Book.class));
	}

	@Test
	public void hotKeysComeFromTheServerTheFoundOnesRedAndATapSearchesTheKey() throws Exception
	{
		openFromBookstore();
		String all = "长河|雪国来信|三体|活着|平凡的世界|围城|";
		waitFor(() -> texts(R.id.hot_key_content_layout, 0).equals(all));
		TextView alive = (TextView) ((ViewGroup) search.findViewById(R.id.hot_key_content_layout)).getChildAt(3);
		// A key that has not been searched yet shows in gray_6.
		assertEquals(search.getResources().getColor(R.color.gray_6), alive.getCurrentTextColor());

		alive.performClick();
		assertEquals("活着|", bookResults());
		assertFalse(shown(R.id.hot_key_layout));
		host.close();

		openFromBookstore();
		// After 活着 is searched it moves to the front and shows in search_hot_red.
		waitFor(() -> texts(R.id.hot_key_content_layout, 0).equals("活着|长河|雪国来信|三体|平凡的世界|围城|"));
		TextView hot = (TextView) ((ViewGroup) search.findViewById(R.id.hot_key_content_layout)).getChildAt(0);
		assertEquals(search.getResources().getColor(R.color.search_hot_red), hot.getCurrentTextColor());
		tap(R.id.btn_refresh);
		String refreshed = texts(R.id.hot_key_content_layout, 0);
		assertFalse(refreshed.isEmpty());
		// A refresh may show a different subset, so the check only requires every refreshed key to
		// be one of the server's.
		assertTrue(new HashSet<>(Arrays.asList(all.split("\\|"))).containsAll(Arrays.asList(refreshed.split("\\|"))));
		host.close();

		// With the stub's books cleared, the hot-keys request still goes out, yet the hot key
		// section stays hidden.
		hm.books.clear();
		StubServer.get().requests.clear();
		openFromBookstore();
		waitFor(() -> StubServer.get().requests.contains("hm/search/hotkeys"));
		Frames.run(search, 1000, () -> false);
		assertFalse(shown(R.id.hot_key_layout));
	}

	@Test
	public void historyKeepsTheTenNewestKeysATapSearchesOneAndClearEmptiesIt() throws Exception
	{
		openFromBookstore();
		// Eleven keys are submitted, and history keeps the ten newest with the newest first, so 旧键
		// drops out.
		for (String key : "旧键 k1 k2 k3 k4 k5 k6 k7 k8 活着 围城".split(" "))
		{
			type(key);
			tap(R.id.btn_submit);
		}
		assertEquals("没有找到相关内容", results(SearchArticleFragment.class, R.id.search_article_title));
		// Clearing the input brings the history back.
		tap(R.id.clear_btn);
		waitFor(() -> shown(R.id.history_key_layout));
		assertEquals("围城|活着|k8|k7|k6|k5|k4|k3|k2|k1|", texts(R.id.history_key_content_layout, 0));

		((ViewGroup) search.findViewById(R.id.history_key_content_layout)).getChildAt(1).performClick();
		// The second history entry is 活着; tapping it fills the input and runs the search.
		assertEquals("活着|", bookResults());
		assertEquals("活着", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());

		tap(R.id.btn_history_refresh);
		assertFalse(shown(R.id.history_key_layout));
		// Clearing history also empties the saved preference.
		assertEquals("", PreferenceUtils.getInstance().getString("search_history_key"));
	}

	@Test
	public void typingShowsTheMatchingShelfBooksKeptArticlesAndTheServersSuggestions() throws Exception
	{
		// n3 lacks the visibility flag and is never listed. The matches sort by lastReadTime,
		// newest first, and n2 matches through its author 长风.
		keepOnShelf("{bookId:'n1',name:'长夜',author:'李明',visibility:true,lastReadTime:2}");
		keepOnShelf("{bookId:'n2',name:'短歌',author:'长风',visibility:true,lastReadTime:1}");
		keepOnShelf("{bookId:'n3',name:'长亭',author:'王五',lastReadTime:3}");
		ArticleDao.getInstance().save(new Gson().fromJson("{articleId:'c1',title:'长河边的夏天',author:'苏岩'}", Article.class));
		openFromShelf();
		waitFor(() -> shown(R.id.hot_key_layout));
		// The kept articles are read off the UI thread as the screen opens.
		waitFor(() -> ReflectionHelpers.getField(search, "articles") != null);

		// Typing 长 shows shelf books, kept articles and server suggestions together, and hides the
		// hot keys.
		type("长");
		waitFor(() -> shown(R.id.search_suggest_layout));
		assertEquals("长夜|短歌|", texts(R.id.search_shelf_book_list, R.id.search_book_name));
		assertEquals("长河边的夏天|", texts(R.id.search_collect_article_list, R.id.search_article_title));
		assertEquals("长河|长河边的夏天|", texts(R.id.search_suggest_list, 0));
		assertFalse(shown(R.id.hot_key_layout));

		// A key that matches nothing hides all three lists and brings back the hot keys.
		type("无此书");
		waitFor(() -> shown(R.id.hot_key_layout));
		assertFalse(shown(R.id.search_shelf_book_layout) || shown(R.id.search_collect_article_layout) || shown(R.id.search_suggest_layout));

		type("雪");
		waitFor(() -> shown(R.id.search_suggest_layout));
		((ViewGroup) search.findViewById(R.id.search_suggest_list)).getChildAt(0).performClick();
		assertEquals("雪国来信|", bookResults());
		// Choosing a suggestion records it in history.
		assertEquals("雪国来信", PreferenceUtils.getInstance().getString("search_history_key"));

		// An empty key returns to hot keys and history.
		type("");
		assertTrue(shown(R.id.hot_key_layout) && shown(R.id.history_key_layout));
		assertFalse(shown(R.id.viewPager) || shown(R.id.search_suggest_layout));
	}

	@Test
	public void submittingSearchesBothTabsAnEmptyKeyIsRefusedAFailureIsToldAndMoreUnfoldsTheShelfBooks() throws Exception
	{
		// Four visible books with lastReadTime 9 down to 6 list as 书1 to 书4; only three show until
		// more is tapped.
		for (int i = 1; i <= 4; i++)
		{
			keepOnShelf("{bookId:'n" + i + "',name:'书" + i + "',author:'某',visibility:true,lastReadTime:" + (10 - i) + "}");
		}
		openFromShelf();
		tap(R.id.btn_submit);
		// An empty submit is refused with a toast, and the result pager stays hidden.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(R.id.viewPager));

		type("长河");
		tap(R.id.btn_submit);
		assertEquals("长河|", bookResults());
		assertEquals("长河边的夏天|", results(SearchArticleFragment.class, R.id.search_article_title));
		TabLayout tabs = (TabLayout) search.findViewById(R.id.tabLayout);
		assertTrue(tabs.isShown());
		assertEquals("文章", tabs.getTabAt(1).getText().toString());

		type("无此书");
		tap(R.id.btn_submit);
		assertEquals("没有找到相关内容", bookResults());
		// A single books outage makes the resubmit fail and show the failure message.
		hm.outages.put("hm/search/books", 1);
		tap(R.id.btn_submit);
		assertEquals("搜索失败，请稍后再试", bookResults());

		type("书");
		waitFor(() -> texts(R.id.search_shelf_book_list, R.id.search_book_name).equals("书1|书2|书3|"));
		tap(R.id.search_book_more);
		waitFor(() -> texts(R.id.search_shelf_book_list, R.id.search_book_name).equals("书1|书2|书3|书4|"));
		assertEquals("收起", ((TextView) search.findViewById(R.id.search_book_more)).getText().toString());
		tap(R.id.search_book_more);
		waitFor(() -> texts(R.id.search_shelf_book_list, R.id.search_book_name).equals("书1|书2|书3|"));
	}

	@Test
	public void aKeySubmittedOnARecreatedScreenSearchesItsKeptPages() throws Exception
	{
		openFromBookstore();
		type("长河");
		tap(R.id.btn_submit);
		assertEquals("长河|", bookResults());

		// After recreate, the result fragments come back. Waiting for the list adapter makes sure
		// the restored page is ready before a new key is submitted to it.
		search = (SearchActivity_) host.recreate();
		Fragment books = search.getSupportFragmentManager().getFragments().get(0);
		waitFor(() -> ((ListView) books.getView().findViewById(R.id.search_result_list)).getAdapter() != null);
		type("三体");
		tap(R.id.btn_submit);
		assertEquals("三体|", bookResults());
	}

	@Test
	public void clearEmptiesTheInputAndBackClosesTheScreen() throws Exception
	{
		openFromBookstore();
		type("三体");
		tap(R.id.btn_submit);
		assertEquals("三体|", bookResults());

		tap(R.id.clear_btn);
		assertEquals("", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
		waitFor(() -> shown(R.id.hot_key_layout) && !shown(R.id.viewPager));

		tap(R.id.btn_back);
		// Back closes search and returns to the main screen.
		assertTrue(host.runUntil(() -> host.current() == main, 5000));
	}

	@Test
	public void aFoundBookOpensItsDetailOrOnTheShelfTheReader() throws Exception
	{
		// b1 is on the shelf. Searching 刘慈欣 finds it and opens the reader with the book parcel,
		// while 雪国 finds B1002, which is not on the shelf, and opens its detail with a bookId
		// extra.
		keepOnShelf("{bookId:'b1',name:'三体',author:'刘慈欣',visibility:true,readType:1}");
		for (String key : new String[] { "雪国", "刘慈欣" })
		{
			openFromBookstore();
			type(key);
			tap(R.id.btn_submit);
			bookResults();
			Fragment books = search.getSupportFragmentManager().getFragments().get(0);
			((ViewGroup) books.getView().findViewById(R.id.search_result_list)).getChildAt(0).performClick();
			Class<?> opened = key.equals("雪国") ? BookDetailActivity.class : BookReadActivity2_.class;
			assertTrue(host.runUntil(() -> opened.isInstance(host.current()), 10000));
			Intent intent = host.current().getIntent();
			assertEquals(key.equals("雪国") ? "B1002" : "b1",
					key.equals("雪国") ? intent.getStringExtra("bookId") : ((Book) intent.getParcelableExtra("book")).getBookId());
			host.close();
		}
	}
}
