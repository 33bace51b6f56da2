package com.iflytek.business.response;

/**
 * One channel of the registration answer, with the URL of its start page.
 */
public class Channels
{
	private final String url;

	public Channels(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}
}
