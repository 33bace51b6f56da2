/*
 * Stand-in for the vendor's analytics SDK (not served by any registry). It sends nothing: it only
 * keeps, in memory, the pages, screens and events reported to it, in the order they came.
 */
package com.iflytek.sunflower;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlowerCollector
{
	private static final List<String> reports = new ArrayList<String>();

	private static synchronized void report(String what)
	{
		reports.add(what);
	}

	/** What has been reported so far, e.g. "pageStart:PAGE_BOOK_DETAIL". */
	public static synchronized List<String> getReports()
	{
		return new ArrayList<String>(reports);
	}

	public static void onResume(Context context)
	{
		report("resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context)
	{
		report("pause:" + context.getClass().getSimpleName());
	}

	/** The app's online parameter of that name; null, as no parameters are fetched. */
	public static String getOnlineParams(Context context, String name)
	{
		report("onlineParams:" + name);
		return null;
	}

	public static void onPageStart(String page)
	{
		report("pageStart:" + page);
	}

	public static void onPageEnd(String page)
	{
		report("pageEnd:" + page);
	}

	public static void onEvent(String eventId, String label)
	{
		report("event:" + eventId + ":" + label);
	}

	public static void onError(Context context, String tag, String error)
	{
		report("error:" + tag + ":" + error);
	}

	public static void onEvent(Context context, String event, HashMap<String, String> values)
	{
		report("event:" + event + ":" + values);
	}

	public static void onEventBegin(Context context, String event)
	{
		report("eventBegin:" + event);
	}

	public static void onEventEnd(Context context, String event)
	{
		report("eventEnd:" + event);
	}

	public static void onEventDuration(Context context, String event, long millis)
	{
		report("eventDuration:" + event + ":" + millis);
	}
}
