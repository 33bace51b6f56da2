/*
 * Plain holder for one book's details, with a setter for each field and a getter for most. No
 * value is checked or derived, so each reads back as last set, or as null, 0 or false.
 */
package com.iflytek.business.content;

/**
 * A book's base information as the detail page last read it.
 */
public class Book
{
	private String id;
	private String name;
	private String author;
	/**
	 * A plain count that nothing here ties to latestChapterIndex or feeChapterIndex; callers keep
	 * them in step.
	 */
	private int chapterListSize;
	private String feeChapterIndex;
	private String coverUrl;
	private String data;
	/**
	 * serial and over are set separately, so both can be true, or both false, at the same time.
	 */
	private boolean serial;
	private boolean over;
	private boolean readToFinalPage;
	/**
	 * Changes only through its setter; nothing here clears it when other fields change.
	 */
	private boolean hasUpdate;
	private String latestChapterIndex;

	public void setId(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public void setChapterListSize(int chapterListSize)
	{
		this.chapterListSize = chapterListSize;
	}

	public void setFeeChapterIndex(String feeChapterIndex)
	{
		this.feeChapterIndex = feeChapterIndex;
	}

	public void setCoverUrl(String coverUrl)
	{
		this.coverUrl = coverUrl;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public void setSerial(boolean serial)
	{
		this.serial = serial;
	}

	public void setOver(boolean over)
	{
		this.over = over;
	}

	public void setReadToFinalPage(boolean readToFinalPage)
	{
		this.readToFinalPage = readToFinalPage;
	}

	public void setHasUpdate(boolean hasUpdate)
	{
		this.hasUpdate = hasUpdate;
	}

	public void setLatestChapterIndex(String latestChapterIndex)
	{
		this.latestChapterIndex = latestChapterIndex;
	}

	public String getName()
	{
		return name;
	}

	public String getAuthor()
	{
		return author;
	}

	public int getChapterListSize()
	{
		return chapterListSize;
	}

	public String getFeeChapterIndex()
	{
		return feeChapterIndex;
	}

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public boolean isSerial()
	{
		return serial;
	}

	public boolean isOver()
	{
		return over;
	}

	public boolean isReadToFinalPage()
	{
		return readToFinalPage;
	}

	public boolean isHasUpdate()
	{
		return hasUpdate;
	}

	public String getLatestChapterIndex()
	{
		return latestChapterIndex;
	}
}
