/*
 * P1's start command (README): boots the program under Robolectric with the stub server on
 * loopback, prints the screen it ends on and writes target/p1-start.png, and the same of the
 * dialog over it if one shows (target/p1-start-dialog.png).
 */
package start;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.AndroidHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartP1
{
	@Test
	public void start() throws Exception
	{
		StubServer.get();
		AndroidHost host = AndroidHost.launch("com.alnedex.hmreader.");
		AndroidHost.report(host.run(5000, 30000), "p1-start");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("== dialog over it: " + dialog.getClass().getName() + " ==");
			View root = dialog.getWindow().getDecorView();
			print(root);
			AndroidHost.writePng(root, new File("target/p1-start-dialog.png"));
			System.out.println("== dialog written to target/p1-start-dialog.png ==");
		}
	}

	private static void print(View view)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
		{
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
