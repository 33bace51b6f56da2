/*
 * Stand-in for the vendor's stats SDK (not served by any registry). It sends nothing: it only
 * keeps, in memory, the events logged to it, in the order they came.
 */
package com.iflytek.statssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Logger
{
	private static final List<String> events = new ArrayList<String>();

	/** What has been logged so far, e.g. "oplog FT03001 {d_path=MainActivity}". */
	public static synchronized List<String> getEvents()
	{
		return new ArrayList<String>(events);
	}

	public static synchronized void onEvent(String type, String eventId, HashMap<String, String> map)
	{
		events.add(type + " " + eventId + " " + map);
	}
}
