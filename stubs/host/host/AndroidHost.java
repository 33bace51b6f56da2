/*
 * The host's part of a program's start, played under Robolectric: it starts the launcher Activity
 * that the manifest names, runs the main looper in step with real time (so timers, handlers and
 * server replies arrive), starts each Activity that the program asks for, hands a finished
 * screen's result to the screen that asked for it and then pauses the finished screen, and reports
 * the screen it ends on. An intent for a screen that is open already, with SINGLE_TOP or CLEAR_TOP,
 * goes to that screen as Android sends it. As the device, it brings each speech engine the program
 * starts up (Robolectric's TextToSpeech) and tells the media player how long each sound it opens
 * plays, from the file's WAV header. It creates no class of the program itself.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public final class AndroidHost
{
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** Each open screen that was started for a result: the screen that started it, and its request. */
	private final Map<Activity, Object[]> resultRequests = new HashMap<>();
	/** The finished screens that have been paused. */
	private final Set<Activity> paused = new HashSet<>();
	/** The speech engines brought up. */
	private final Set<TextToSpeech> engines = new HashSet<>();

	/** Starts the manifest's launcher Activity whose class name begins with prefix. */
	public static AndroidHost launch(String prefix) throws ClassNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0))
		{
			if (info.activityInfo.name.startsWith(prefix))
			{
				ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(wavMillis(ReflectionHelpers.getField(source, "dataSource")), 0));
				AndroidHost host = new AndroidHost();
				host.open(main.setClassName(app, info.activityInfo.name));
				return host;
			}
		}
		throw new IllegalStateException("no launcher Activity in " + prefix);
	}

	/** Starts the screen the intent names, as Android does for startActivity. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) throws ClassNotFoundException
	{
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		System.out.println("-- screen " + type.getName() + ": " + visibleText(screen.get()).replace('\n', ' '));
		return screen.get();
	}

	/**
	 * Runs until no screen has opened or closed for quietMillis, or maxMillis have passed.
	 */
	public Activity run(long quietMillis, long maxMillis) throws Exception
	{
		return runUntil(null, quietMillis, maxMillis);
	}

	/**
	 * Runs until a screen of the given class is in front (null: until quietMillis pass without a
	 * screen opening or closing), or maxMillis have passed.
	 */
	public Activity runUntil(Class<? extends Activity> screen, long quietMillis, long maxMillis) throws Exception
	{
		long start = System.currentTimeMillis();
		long lastChange = start;
		Activity shown = current();
		while (System.currentTimeMillis() - start < maxMillis && !(screen != null && screen.isInstance(shown))
				&& (screen != null || System.currentTimeMillis() - lastChange < quietMillis))
		{
			step(50);
			Thread.sleep(50);
			openStarted();
			if (current() != shown)
			{
				shown = current();
				lastChange = System.currentTimeMillis();
			}
		}
		return shown;
	}

	/**
	 * Moves the clock on in frames of 10 ms and runs what is due in each, at most 200 tasks a frame,
	 * so that an animation that posts itself again at once still sees time pass.
	 */
	private static void step(long millis)
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long frame = 0; frame < millis; frame += 10)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int i = 0; i < 200 && !looper.isIdle(); i++)
			{
				looper.runOneTask();
			}
		}
	}

	/** Runs until done answers true (then true), or maxMillis have passed (then false). */
	public boolean runUntil(Callable<Boolean> done, long maxMillis) throws Exception
	{
		long start = System.currentTimeMillis();
		while (!done.call())
		{
			if (System.currentTimeMillis() - start > maxMillis)
			{
				return false;
			}
			step(50);
			Thread.sleep(50);
			openStarted();
		}
		return true;
	}

	/** The length of a WAV sound (a URL or a file) in ms, from its header; 0 when it cannot be read. */
	private static int wavMillis(String source)
	{
		try (InputStream input = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source))
		{
			byte[] header = new byte[44];
			for (int read = 0, n; read < header.length && (n = input.read(header, read, header.length - read)) > 0;)
			{
				read += n;
			}
			ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * The open screen an intent goes to as Android sends it: the top one of its class for
	 * SINGLE_TOP, or for CLEAR_TOP with SINGLE_TOP the newest of its class, the screens above it
	 * finished; null when a new screen opens.
	 */
	private ActivityController<? extends Activity> reused(Intent intent)
	{
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0)
		{
			return null;
		}
		for (int i = screens.size() - 1; i >= 0; i--)
		{
			Activity screen = screens.get(i).get();
			if (!screen.isFinishing() && screen.getClass().getName().equals(intent.getComponent().getClassName()))
			{
				for (int j = i + 1; j < screens.size(); j++)
				{
					screens.get(j).get().finish();
				}
				return screens.get(i);
			}
			if (!screen.isFinishing() && !clearTop)
			{
				return null;
			}
		}
		return null;
	}

	/** Opens each screen of the program started since, and hands on the results of finished ones. */
	private void openStarted() throws ClassNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (engine != null && engines.add(engine))
		{
			shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;)
		{
			Activity opener = current();
			IntentForResult request = opener == null ? null : shadowOf(opener).getNextStartedActivityForResult();
			ActivityController<? extends Activity> reused = started.getComponent() == null ? null : reused(started);
			if (reused != null)
			{
				reused.newIntent(started);
			}
			else if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName()))
			{
				Activity opened = open(started);
				if (request != null && request.requestCode >= 0)
				{
					resultRequests.put(opened, new Object[] { opener, request.intent });
				}
			}
		}
		deliverResults();
		endFinished();
	}

	/** Pauses each finished screen as Android does as it leaves the front; close() ends it. */
	private void endFinished()
	{
		for (ActivityController<? extends Activity> screen : screens)
		{
			if (screen.get().isFinishing() && !resultRequests.containsKey(screen.get()) && paused.add(screen.get()))
			{
				screen.pause();
			}
		}
	}

	/** Hands the result of each finished screen that was started for one to the screen that asked. */
	private void deliverResults()
	{
		for (Iterator<Map.Entry<Activity, Object[]>> i = resultRequests.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<Activity, Object[]> request = i.next();
			if (request.getKey().isFinishing())
			{
				i.remove();
				shadowOf((Activity) request.getValue()[0]).receiveResult((Intent) request.getValue()[1],
						shadowOf(request.getKey()).getResultCode(), shadowOf(request.getKey()).getResultIntent());
			}
		}
	}

	/** Recreates the screen in front, as Android does on a configuration change such as a rotation. */
	public Activity recreate()
	{
		ActivityController<? extends Activity> screen = screens.get(screens.size() - 1);
		screen.recreate();
		return screen.get();
	}

	/** Closes every screen, as Android does when the task ends. */
	public void close()
	{
		for (int i = screens.size() - 1; i >= 0; i--)
		{
			if (!paused.contains(screens.get(i).get()))
			{
				screens.get(i).pause();
			}
			screens.get(i).stop().destroy();
		}
		screens.clear();
		resultRequests.clear();
		paused.clear();
	}

	/** The newest screen that is not finishing. */
	public Activity current()
	{
		for (int i = screens.size() - 1; i >= 0; i--)
		{
			Activity activity = screens.get(i).get();
			if (!activity.isFinishing())
			{
				return activity;
			}
		}
		return null;
	}

	/** The text of every shown TextView (buttons and fields too), one per line. */
	public static String visibleText(Activity activity)
	{
		return visibleText(activity.getWindow().getDecorView());
	}

	/** The same of a window's view (a screen's or a dialog's). */
	public static String visibleText(View root)
	{
		StringBuilder text = new StringBuilder();
		collect(root, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text)
	{
		if (!view.isShown())
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static void writePng(Activity activity, File file) throws Exception
	{
		writePng(activity.getWindow().getDecorView(), file);
	}

	/** Draws a window's view (a screen's or a dialog's) into a PNG file. */
	public static void writePng(View root, File file) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream output = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
	}

	/** The host's report of the screen a start ended on: its text on stdout and a PNG under target/. */
	public static void report(Activity activity, String name) throws Exception
	{
		System.out.println("== " + name + " ended on " + activity.getClass().getName() + " ==");
		System.out.print(visibleText(activity));
		File png = new File("target", name + ".png");
		writePng(activity, png);
		System.out.println("== screen written to " + png.getPath() + " ==");
	}
}
