package com.obvelia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the user has push messages switched on ("PushState"/"pushSwitch" 1); it binds to
 * nothing and is not restarted by the system.
 */
public class PushService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
