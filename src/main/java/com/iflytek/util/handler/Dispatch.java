/*
 * Runs work on the main thread through one shared Handler on the main looper. Listeners get their
 * messages there, and runnables are posted at once or after a delay.
 */
package com.iflytek.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Hands messages and runnables to the UI thread. The tag marks a message's owner on the queue.
 */
public class Dispatch
{
	private static Dispatch instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized Dispatch getInstance()
	{
		if (instance == null)
		{
			instance = new Dispatch();
		}
		return instance;
	}

	public void sendMessage(Message msg, String tag, HandleListener listener)
	{
		sendMessageDelayedUiThread(msg, 0L, tag, listener);
	}

	public void sendMessageDelayedUiThread(final Message msg, long delayMillis, String tag, final HandleListener listener)
	{
		// The tag goes in as the runnable's token, and the run time is uptime plus the delay, so a
		// delay of 500 runs it half a second from now.
		handler.postAtTime(new Runnable()
		{
			public void run()
			{
				listener.handleMessage(msg);
			}
		}, tag, SystemClock.uptimeMillis() + delayMillis);
	}

	public void postByUIThread(Runnable runnable)
	{
		handler.post(runnable);
	}

	public void postDelayedByUIThread(Runnable runnable, long delayMillis)
	{
		handler.postDelayed(runnable, delayMillis);
	}
}
