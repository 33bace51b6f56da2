/*
 * P1's start command for its reader (README): boots the program as StartP1 does with 三体 on the
 * shelf, chooses the shelf tab and opens the book there, and prints the reader's screen and writes
 * target/p1-reader.png; then opens the read menu and writes target/p1-reader-menu.png.
 */
package start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.widget.BookView;
import com.google.gson.Gson;

import host.AndroidHost;
import host.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartP1Reader
{
	/** Boots P1 as StartP1 does with the book (JSON of its fields) on the shelf, and taps it on the shelf tab. */
	static AndroidHost openFromShelf(String book) throws Exception
	{
		StubServer.get();
		BuyRecordManager.getInstance().saveBook(new Gson().fromJson(book, Book.class));
		AndroidHost host = AndroidHost.launch("com.alnedex.hmreader.");
		ViewGroup tabs = (ViewGroup) host.current().findViewById(R.id.main_tabs);
		host.runUntil(() -> tabs.getChildCount() > 1, 30000);
		tabs.getChildAt(1).performClick();
		GridView grid = (GridView) host.current().findViewById(R.id.book_grid);
		host.runUntil(() -> grid.getChildCount() > 1, 30000);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return host;
	}

	@Test
	public void start() throws Exception
	{
		AndroidHost host = openFromShelf("{bookId:'b1',name:'三体',visibility:true}");
		host.runUntil(() -> host.current() instanceof BookReadActivity2_
				&& ((BookView) host.current().findViewById(R.id.book_view)).getCurrentPage() != null, 30000);
		Frames.run(host.current(), 1000, () -> false);
		AndroidHost.report(host.current(), "p1-reader");
		// The first-read guide is closed with a tap, then the menu opened as a tap in the middle does.
		((View) host.current().findViewById(R.id.read_guide_text).getParent()).performClick();
		((BookReadActivity2_) host.current()).onCenterClick();
		Frames.run(host.current(), 1000, () -> false);
		AndroidHost.report(host.current(), "p1-reader-menu");
	}
}
