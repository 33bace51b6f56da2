package com.iflytek.business.content.readtext;

import android.graphics.Paint;

import java.util.List;
import java.util.Vector;

/**
 * Finds the sentences to read aloud in a chapter's laid-out pages. A sentence ends at a word that
 * ends with sentence punctuation (with the closing quotes or brackets after it) or at the end of
 * a paragraph; it may run on over the next page.
 */
public class ReadUtil
{
	private static final String TERMINATORS = "。！？!?；;…";
	private static final String CLOSERS = "”’」』）)》\"'";

	private static ReadTextLine line(List<Vector<ReadTextLine>> pages, WordXY at)
	{
		return pages.get(at.getPageIndex()).get(at.getWordLine());
	}

	private static String text(List<Vector<ReadTextLine>> pages, WordXY at)
	{
		ReadTextLine line = line(pages, at);
		ReadTextWord word = line.mTextWords.get(at.getWordIndex());
		return line.mString.substring(word.nIndex, word.nIndex + word.nCount);
	}

	/** The first word at or after the given place, over lines and pages; null past the last. */
	private static WordXY first(List<Vector<ReadTextLine>> pages, int page, int line, int index)
	{
		for (; page < pages.size(); page++, line = 0, index = 0)
		{
			for (; pages.get(page) != null && line < pages.get(page).size(); line++, index = 0)
			{
				Vector<ReadTextWord> words = pages.get(page).get(line).mTextWords;
				if (words != null && index < words.size())
				{
					return new WordXY(line, index, page);
				}
			}
		}
		return null;
	}

	private static WordXY next(List<Vector<ReadTextLine>> pages, WordXY at)
	{
		return first(pages, at.getPageIndex(), at.getWordLine(), at.getWordIndex() + 1);
	}

	/** The word before the given one on the same page, or null at the page's first word. */
	private static WordXY previousOnPage(List<Vector<ReadTextLine>> pages, WordXY at)
	{
		if (at.getWordIndex() > 0)
		{
			return new WordXY(at.getWordLine(), at.getWordIndex() - 1, at.getPageIndex());
		}
		for (int line = at.getWordLine() - 1; line >= 0; line--)
		{
			Vector<ReadTextWord> words = pages.get(at.getPageIndex()).get(line).mTextWords;
			if (words != null && !words.isEmpty())
			{
				return new WordXY(line, words.size() - 1, at.getPageIndex());
			}
		}
		return null;
	}

	private static boolean endsSentence(List<Vector<ReadTextLine>> pages, WordXY at)
	{
		String text = text(pages, at);
		ReadTextLine line = line(pages, at);
		return TERMINATORS.indexOf(text.charAt(text.length() - 1)) >= 0
				|| line.bParagraphEnd && at.getWordIndex() == line.mTextWords.size() - 1;
	}

	private static boolean isCloser(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			if (CLOSERS.indexOf(text.charAt(i)) < 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The sentence that starts at the given word; null when there is no word there or after it.
	 */
	public static Sentence getSentenceByHead(List<Vector<ReadTextLine>> pages, int page, WordXY head)
	{
		WordXY start = first(pages, head.getPageIndex(), head.getWordLine(), head.getWordIndex());
		if (start == null)
		{
			return null;
		}
		StringBuilder content = new StringBuilder();
		int headPageLength = 0;
		WordXY tail = start;
		boolean ended = false;
		for (WordXY at = start; at != null; at = next(pages, at))
		{
			String text = text(pages, at);
			if (ended && !isCloser(text))
			{
				break;
			}
			content.append(text);
			if (at.getPageIndex() == start.getPageIndex())
			{
				headPageLength += text.length();
			}
			tail = at;
			ended = ended || endsSentence(pages, at);
		}
		return new Sentence(content.toString(), start, tail, headPageLength);
	}

	/**
	 * The sentence after the one that ended at prevTail, when it starts on the given page; null
	 * when it starts on a later page or the chapter has ended.
	 */
	public static Sentence getSentenceByPreTail(List<Vector<ReadTextLine>> pages, int page, WordXY prevTail)
	{
		WordXY head = next(pages, prevTail);
		return head == null || head.getPageIndex() != page ? null : getSentenceByHead(pages, page, head);
	}

	/**
	 * The sentence under the point x, y of the page (page coordinates), starting no earlier than
	 * the page's first word; null on a page without words.
	 */
	public static Sentence getSentenceByXY(List<Vector<ReadTextLine>> pages, int page, float x, float y)
	{
		Vector<ReadTextLine> lines = pages.get(page);
		int line = 0;
		while (line < lines.size() - 1 && lines.get(line).nDrawY < y)
		{
			line++;
		}
		Vector<ReadTextWord> words = lines.isEmpty() ? null : lines.get(line).mTextWords;
		if (words == null || words.isEmpty())
		{
			return null;
		}
		int index = 0;
		while (index < words.size() - 1 && words.get(index + 1).nDrawX <= x)
		{
			index++;
		}
		WordXY head = new WordXY(line, index, page);
		for (WordXY before = previousOnPage(pages, head); before != null
				&& !endsSentence(pages, before) && !isCloser(text(pages, before)); before = previousOnPage(pages, head))
		{
			head = before;
		}
		return getSentenceByHead(pages, page, head);
	}

	/**
	 * True once, when the engine has read past the part of a sentence that is on its first page, so
	 * the reader turns to the page where it goes on. The speed needs no part in this.
	 */
	public static boolean isPoll(Sentence sentence, int percent, int speed)
	{
		if (sentence == null || sentence.polled
				|| sentence.getHeadWord().getPageIndex() == sentence.getTailWord().getPageIndex()
				|| percent * sentence.getContent().length() < sentence.headPageLength * 100)
		{
			return false;
		}
		sentence.polled = true;
		return true;
	}

	/** The height of the font above the baseline. */
	public static int getFontHeight(Paint paint)
	{
		return (int) Math.ceil(-paint.getFontMetrics().ascent);
	}

	/** The depth of the font below the baseline. */
	public static int getFontDescent(Paint paint)
	{
		return (int) Math.ceil(paint.getFontMetrics().descent);
	}
}
