/*
 * The display's part under Robolectric's default (legacy) graphics, which neither shows an app's
 * window nor draws it: the window manager makes the activity's window visible, and the screen is
 * drawn every frame while the main looper runs in step with real time. Scrolling views settle and
 * image views load and show their pictures only on such frames.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class Frames
{
	/** Shows and draws the activity's window until done answers true or maxMillis have passed. */
	public static boolean run(Activity activity, long maxMillis, Callable<Boolean> done) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		if (root.getWindowVisibility() != View.VISIBLE)
		{
			ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		}
		long start = System.currentTimeMillis();
		while (!done.call())
		{
			if (System.currentTimeMillis() - start > maxMillis)
			{
				return false;
			}
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return true;
	}
}
