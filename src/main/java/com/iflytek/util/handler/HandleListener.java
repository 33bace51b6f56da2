package com.iflytek.util.handler;

import android.os.Message;

/**
 * Receives the messages that Dispatch delivers on the UI thread.
 */
public interface HandleListener
{
	public void handleMessage(Message msg);
}
