package com.iflytek.business.content.download;

/**
 * One chapter of a book's offline copy: its name and 1-based number, whether its text is cached,
 * and the text when it was read from the cache.
 */
public class ChapterInfo
{
	private final String name;
	private final int index;
	private final boolean download;
	private final String data;

	public ChapterInfo(String name, int index, boolean download, String data)
	{
		this.name = name;
		this.index = index;
		this.download = download;
		this.data = data;
	}

	public String getName()
	{
		return name;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isDownload()
	{
		return download;
	}

	public String getData()
	{
		return data;
	}
}
