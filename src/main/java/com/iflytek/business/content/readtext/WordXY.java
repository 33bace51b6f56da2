package com.iflytek.business.content.readtext;

/**
 * Where a word is in a chapter's pages: its line on the page, its index in the line, and the page.
 */
public class WordXY
{
	private final int wordLine;
	private final int wordIndex;
	private final int pageIndex;

	public WordXY(int wordLine, int wordIndex, int pageIndex)
	{
		this.wordLine = wordLine;
		this.wordIndex = wordIndex;
		this.pageIndex = pageIndex;
	}

	public int getWordLine()
	{
		return wordLine;
	}

	public int getWordIndex()
	{
		return wordIndex;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}
}
