package com.iflytek.business.content.readtext;

import java.util.Vector;

/**
 * One laid-out line of a page: its text, its words with their positions, and where the line is
 * drawn (nDrawY is the baseline). bParagraphEnd marks a paragraph's last line.
 */
public class ReadTextLine
{
	public String mString = null;
	public Vector<ReadTextWord> mTextWords = null;
	public int nDrawX = 0;
	public int nDrawY = 0;
	public boolean bParagraphEnd = false;
}
