package com.iflytek.util.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named events: onEventBegin starts the clock, getEventDuration reads the milliseconds since.
 * Each reading of the sequence number gives the next one, so log lines can be ordered.
 */
public class EventLog
{
	private static EventLog instance = null;

	private final Map<String, Long> beginTimes = new HashMap<String, Long>();
	private int sequence = 0;

	public static synchronized EventLog getInstance()
	{
		if (instance == null)
		{
			instance = new EventLog();
		}
		return instance;
	}

	public synchronized int getSequence()
	{
		return ++sequence;
	}

	public synchronized void onEventBegin(String event)
	{
		beginTimes.put(event, System.currentTimeMillis());
	}

	/**
	 * -1 for an event that never began.
	 */
	public synchronized long getEventDuration(String event)
	{
		Long begin = beginTimes.get(event);
		return begin == null ? -1 : System.currentTimeMillis() - begin;
	}
}
