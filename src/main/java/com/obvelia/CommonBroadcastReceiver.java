package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.BatteryListener;

/**
 * Hears one broadcast action from when it is made until unregister, and hands each intent (a
 * sticky one at once) to its listener.
 */
public class CommonBroadcastReceiver extends BroadcastReceiver
{
	private final Context context;
	private final BatteryListener listener;

	public CommonBroadcastReceiver(Context context, BatteryListener listener, String action)
	{
		this.context = context;
		this.listener = listener;
		context.registerReceiver(this, new IntentFilter(action));
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		listener.onBatteryChanged(this, intent);
	}

	public void unregister()
	{
		context.unregisterReceiver(this);
	}
}
