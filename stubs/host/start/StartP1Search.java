/*
 * P1's start command for its search screen (README): boots the program as StartP1 does, taps the
 * bookstore's search button, prints the screen with the server's hot keys (target/p1-search.png),
 * then searches "长河" and prints the results (target/p1-search-results.png).
 */
package start;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.search.controller.SearchActivity_;

import host.AndroidHost;
import host.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartP1Search
{
	@Test
	public void start() throws Exception
	{
		StubServer.get();
		AndroidHost host = AndroidHost.launch("com.alnedex.hmreader.");
		host.runUntil(() -> host.current().findViewById(R.id.search) != null, 30000);
		host.current().findViewById(R.id.search).performClick();
		host.runUntil(SearchActivity_.class, 0, 10000);
		Activity search = host.current();
		Frames.run(search, 10000, () -> search.findViewById(R.id.hot_key_layout).isShown());
		AndroidHost.report(search, "p1-search");

		((EditText) search.findViewById(R.id.search_edit)).setText("长河");
		search.findViewById(R.id.btn_submit).performClick();
		View results = search.findViewById(R.id.viewPager);
		Frames.run(search, 10000, () -> results.findViewById(R.id.search_book_name) != null);
		Frames.run(search, 2000, () -> false);
		AndroidHost.report(search, "p1-search-results");
	}
}
