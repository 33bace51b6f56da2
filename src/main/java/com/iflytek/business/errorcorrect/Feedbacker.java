package com.iflytek.business.errorcorrect;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.pay.interfaces.IObserver;

/**
 * A book's feedback to the server (asking for new chapters, reporting a book as incomplete) and
 * the local record of what was sent: per book and kind, 1 once sent, 0 to allow it again.
 */
public class Feedbacker
{
	private static Feedbacker instance = null;

	private Context context = null;

	public static synchronized Feedbacker getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new Feedbacker();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	private SharedPreferences records()
	{
		return context.getSharedPreferences("Feedbacker", Context.MODE_PRIVATE);
	}

	public void saveFeedbackRecord(String bookId, String key, int value)
	{
		records().edit().putInt(bookId + "/" + key, value).commit();
	}

	public int getFeedbackRecord(String bookId, String key)
	{
		return records().getInt(bookId + "/" + key, 0);
	}

	/** Sends the URL-encoded text as a request for new chapters. */
	public void syncPostBookUrgeInfo(String urlEncodedText, IObserver observer)
	{
		post("urge", urlEncodedText, observer);
	}

	/** Sends the URL-encoded text as a report that the book is incomplete. */
	public void syncPostBookNotCmplInfo(String urlEncodedText, IObserver observer)
	{
		post("notcomplete", urlEncodedText, observer);
	}

	private void post(String type, String urlEncodedText, IObserver observer)
	{
		BookManager.send(observer, VersionInfo.PLUGIN_SERVER_URL + "sys/feedback.ajax", "type=" + type + "&content="
				+ urlEncodedText + "&userid=" + BookManager.userId());
	}
}
