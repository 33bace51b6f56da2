package com.iflytek.business.content.readtext;

import java.util.Vector;

/**
 * What is being read aloud: the status (1 while reading, 0 otherwise), the sentence being read and
 * the lines of the page it is on. The page view draws the sentence's highlight from it.
 */
public class ReadSpeaker
{
	private static ReadSpeaker instance = null;

	private int speakStatus = 0;
	private Sentence sentence = null;
	private Vector<ReadTextLine> readTextLines = null;

	public static synchronized ReadSpeaker getInstance()
	{
		if (instance == null)
		{
			instance = new ReadSpeaker();
		}
		return instance;
	}

	public int getSpeakStatus()
	{
		return speakStatus;
	}

	public void setSpeakStatus(int speakStatus)
	{
		this.speakStatus = speakStatus;
	}

	public Sentence getSentence()
	{
		return sentence;
	}

	public void setSentence(Sentence sentence)
	{
		this.sentence = sentence;
	}

	public void setReadTextLines(Vector<ReadTextLine> readTextLines)
	{
		this.readTextLines = readTextLines;
	}
}
