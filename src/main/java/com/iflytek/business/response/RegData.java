package com.iflytek.business.response;

import java.util.List;

/**
 * The registration answer: the channels this device may open.
 */
public class RegData
{
	private final List<Channels> channels;

	public RegData(List<Channels> channels)
	{
		this.channels = channels;
	}

	public List<Channels> getChannels()
	{
		return channels;
	}
}
