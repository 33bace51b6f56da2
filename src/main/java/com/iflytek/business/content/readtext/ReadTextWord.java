package com.iflytek.business.content.readtext;

/**
 * One word of a line: nCount characters of the line's text from nIndex, drawn at nDrawX on the
 * baseline nDrawY, nWordWidth wide and followed by nWordMargin pixels of justifying space.
 */
public class ReadTextWord
{
	public int nIndex = 0;
	public int nCount = 0;
	public int nDrawX = 0;
	public int nDrawY = 0;
	public int nWordWidth = 0;
	public int nWordMargin = 0;
}
