/*
 * P2's start command (README): boots the program under Robolectric with the stub server on
 * loopback, prints the screen it ends on and writes target/p2-start.png.
 */
package start;

import host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartP2
{
	@Test
	public void start() throws Exception
	{
		StubServer.get();
		AndroidHost host = AndroidHost.launch("com.obvelia.");
		AndroidHost.report(host.run(8000, 60000), "p2-start");
	}
}
