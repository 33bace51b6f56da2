/*
 * P1's start command for its shelf tab (README): boots the program as StartP1 does, chooses the
 * shelf tab, and prints the screen it ends on and writes target/p1-shelf.png.
 */
package start;

import android.view.ViewGroup;

import com.alnedex.hmreader.R;

import host.AndroidHost;
import host.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartP1Shelf
{
	@Test
	public void start() throws Exception
	{
		StubServer.get();
		AndroidHost host = AndroidHost.launch("com.alnedex.hmreader.");
		ViewGroup tabs = (ViewGroup) host.current().findViewById(R.id.main_tabs);
		Frames.run(host.current(), 30000, () -> tabs.getChildCount() > 1);
		tabs.getChildAt(1).performClick();
		// Drawn frames let the pictures come in and fade in.
		Frames.run(host.current(), 5000, () -> false);
		AndroidHost.report(host.current(), "p1-shelf");
	}
}
