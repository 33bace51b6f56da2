package com.iflytek.business.content.item;

/**
 * A chapter of a server book as the reader and its catalog know it: the 1-based chapter number as
 * text, its name, and whether its text is in the offline copy.
 */
public class SEEBPluginChapter
{
	public String chapterIndex = null;
	public String chapterName = null;
	private boolean download = false;

	public String getChapterIndex()
	{
		return chapterIndex;
	}

	public void setChapterIndex(String chapterIndex)
	{
		this.chapterIndex = chapterIndex;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public boolean isDownload()
	{
		return download;
	}

	public void setDownload(boolean download)
	{
		this.download = download;
	}
}
