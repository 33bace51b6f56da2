/*
 * Shows messages through one shared Toast and schedules a cancel, so each call shows only the
 * newest text for about the given number of milliseconds.
 */
package com.iflytek.util.Toast;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil
{
	public static final int TOAST_SHOW_TIME = 5000;

	static Toast mToast;

	private static Handler mHandler = new Handler();
	private static Runnable mRunnable = new Runnable()
	{
		public void run()
		{
			mToast.cancel();
		}
	};

	public static void showToast(Context context, int strId, int time)
	{
		String msg = context.getResources().getString(strId);
		showToast(context, msg, time);
	}

	public static void showToast(Context context, String msg, int time)
	{
		// Dropping the pending cancel first stops an earlier call's timer from hiding this newer
		// message too soon.
		mHandler.removeCallbacks(mRunnable);

		if (mToast != null)
		{
			mToast.setText(msg);
		}
		else
		{
			// The application's context: the shared Toast outlives the screen that shows it first.
			mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
		}

		// With time 2000, the toast is cancelled 2 seconds later unless another call reschedules
		// the cancel.
		mHandler.postDelayed(mRunnable, time);

		mToast.show();
	}
}
