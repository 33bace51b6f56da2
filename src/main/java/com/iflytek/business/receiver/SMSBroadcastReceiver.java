/*
 * Joins the bodies of all parts of an incoming SMS, in the order the intent gives them, into one
 * text and passes it to the listener set on the receiver.
 */
package com.iflytek.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the text of each incoming SMS to its listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver
{
	public interface MessageListener
	{
		public void onReceived(String message);
	}

	private MessageListener listener = null;

	public void setOnReceivedMessageListener(MessageListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		// Without a listener or without any parts the broadcast is ignored, and null parts are
		// skipped below.
		if (listener == null || parts == null)
		{
			return;
		}
		StringBuilder text = new StringBuilder();
		for (SmsMessage part : parts)
		{
			if (part != null)
			{
				text.append(part.getMessageBody());
			}
		}
		listener.onReceived(text.toString());
	}
}
