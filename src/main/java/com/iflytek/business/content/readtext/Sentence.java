package com.iflytek.business.content.readtext;

/**
 * A sentence to read aloud: its text and its first and last words, which may lie on different
 * pages. headPageLength counts its characters on the first word's page; polled is set once the
 * reader has turned past that page.
 */
public class Sentence
{
	private final String content;
	private final WordXY headWord;
	private final WordXY tailWord;
	final int headPageLength;
	boolean polled = false;

	Sentence(String content, WordXY headWord, WordXY tailWord, int headPageLength)
	{
		this.content = content;
		this.headWord = headWord;
		this.tailWord = tailWord;
		this.headPageLength = headPageLength;
	}

	public String getContent()
	{
		return content;
	}

	public WordXY getHeadWord()
	{
		return headWord;
	}

	public WordXY getTailWord()
	{
		return tailWord;
	}
}
