package unnamed;

import android.graphics.Paint;

import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.ReadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lays a chapter's paragraphs out into pages of lines, for the style's page size, margins, line
 * spacing and paint. A Chinese character is one word and a line may break after any; a run of
 * Latin letters or digits is one word and goes to the next line whole, unless it is longer than a
 * line; closing punctuation never starts a line but hangs at the end of the line before. Each
 * paragraph starts a new line, indented by two characters, and every line but a paragraph's last
 * is justified. A line's text is exactly its part of the paragraph, so summing the lines' lengths
 * gives the character offsets that seeking, bookmarks and progress use. A page counts once it is
 * full, and the last one once the last paragraph is added.
 */
public class TextPaginator
{
	private static final String CLOSING = "，。、；：！？,.;:!?）)》」』”’…";

	private final PageStyle style;
	/** The file the pages were laid out from, for the older reader, which lays them out again. */
	public String path = null;
	private final List<Vector<ReadTextLine>> pages = new ArrayList<Vector<ReadTextLine>>();
	private Vector<ReadTextLine> page = null;
	/** The top of the next line on the page being filled. */
	private int top = 0;

	public TextPaginator(PageStyle style)
	{
		this.style = style;
	}

	public void reset()
	{
		pages.clear();
		page = null;
	}

	private static int wordLength(String text, int start)
	{
		int end = start + 1;
		while (isLatin(text.charAt(start)) && end < text.length() && isLatin(text.charAt(end)))
		{
			end++;
		}
		return end - start;
	}

	private static boolean isLatin(char c)
	{
		return c < 0x80 && Character.isLetterOrDigit(c);
	}

	/**
	 * Lays out one paragraph after the text before it; returns startOffset plus its length.
	 */
	public int addText(String text, int startOffset, boolean isLast)
	{
		Paint paint = style.paint;
		float width = style.pageWidth - style.leftMargin - style.rightMargin;
		float indent = 2 * paint.measureText("\u3000");
		for (int start = 0; start < text.length();)
		{
			float left = start == 0 ? indent : 0;
			float used = 0;
			List<float[]> words = new ArrayList<float[]>();
			int end = start;
			while (end < text.length())
			{
				int count = wordLength(text, end);
				float wordWidth = paint.measureText(text, end, end + count);
				if (left + used + wordWidth > width && CLOSING.indexOf(text.charAt(end)) < 0)
				{
					if (!words.isEmpty())
					{
						break;
					}
					while (count > 1 && left + wordWidth > width)
					{
						count--;
						wordWidth = paint.measureText(text, end, end + count);
					}
				}
				words.add(new float[] { end - start, count, wordWidth });
				used += wordWidth;
				end += count;
			}
			addLine(text.substring(start, end), words, left, width - left - used, end == text.length());
			start = end;
		}
		if (isLast && page != null)
		{
			pages.add(page);
			page = null;
		}
		return startOffset + text.length();
	}

	private void addLine(String text, List<float[]> words, float left, float free, boolean paragraphEnd)
	{
		int ascent = ReadUtil.getFontHeight(style.paint);
		int descent = ReadUtil.getFontDescent(style.paint);
		if (page == null || top + ascent + descent > style.pageHeight - style.bottomMargin)
		{
			if (page != null)
			{
				pages.add(page);
			}
			page = new Vector<ReadTextLine>();
			top = style.topMargin;
		}
		ReadTextLine line = new ReadTextLine();
		line.mString = text;
		line.mTextWords = new Vector<ReadTextWord>();
		line.nDrawX = (int) (style.leftMargin + left);
		line.nDrawY = top + ascent;
		line.bParagraphEnd = paragraphEnd;
		float margin = paragraphEnd || words.size() < 2 ? 0 : Math.max(0, free) / (words.size() - 1);
		float x = line.nDrawX;
		for (float[] each : words)
		{
			ReadTextWord word = new ReadTextWord();
			word.nIndex = (int) each[0];
			word.nCount = (int) each[1];
			word.nDrawX = (int) x;
			word.nDrawY = line.nDrawY;
			word.nWordWidth = (int) Math.ceil(each[2]);
			word.nWordMargin = (int) margin;
			line.mTextWords.add(word);
			x += each[2] + margin;
		}
		page.add(line);
		top += ascent + descent + style.textSpacing;
	}

	public int getPageCount()
	{
		return pages.size();
	}

	public int pageCount()
	{
		return getPageCount();
	}

	/** The page's lines, or null when there is no such page. */
	public Vector<ReadTextLine> getPage(int index)
	{
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	public List<Vector<ReadTextLine>> getPages()
	{
		return pages;
	}
}
