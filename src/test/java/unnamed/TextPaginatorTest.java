/*
 * Lays paragraphs out with TextPaginator under a fixed 200 by 160 page style and checks the lines
 * and pages it builds, then the sentences ReadUtil finds in them for reading aloud. Each test
 * feeds paragraphs through addText with running offsets, flagging only the last, and reads lines
 * back from getPages; the third test takes its paragraphs from ChapterParser.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.readtext.WordXY;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the reader's pages rest on: how the paginator lays paragraphs out, and how sentences
 * to read aloud are found in its pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPaginatorTest
{
	/**
	 * Rebuilt before each test, so no test sees another's changes.
	 */
	private PageStyle style;

	@Before
	public void setUp()
	{
		// Text width is 200 less two margins of 10, so 180; a last line must end by 160 less the
		// bottom margin of 8, so 152.
		style = new PageStyle(RuntimeEnvironment.getApplication());
		style.pageWidth = 200;
		style.pageHeight = 160;
		style.leftMargin = style.rightMargin = 10;
		style.topMargin = style.bottomMargin = 8;
		style.textSpacing = 4;
		style.setFontSize(20);
	}

	/**
	 * Checks that each addText answers the offset where the next paragraph begins, its own offset
	 * plus its length.
	 */
	private TextPaginator paginate(String... paragraphs)
	{
		TextPaginator pages = new TextPaginator(style);
		pages.reset();
		for (int i = 0, offset = 0; i < paragraphs.length; i++)
		{
			// Only the last paragraph is flagged as the end, which lets the paginator count its
			// partly filled last page.
			int next = pages.addText(paragraphs[i], offset, i == paragraphs.length - 1);
			assertEquals(offset + paragraphs[i].length(), next);
			offset = next;
		}
		return pages;
	}

	private static List<ReadTextLine> lines(TextPaginator pages)
	{
		List<ReadTextLine> lines = new ArrayList<ReadTextLine>();
		for (Vector<ReadTextLine> page : pages.getPages())
		{
			lines.addAll(page);
		}
		return lines;
	}

	private static String word(ReadTextLine line, int index)
	{
		// A word holds no text of its own, only an index and count into its line's string.
		ReadTextWord word = line.mTextWords.get(index);
		return line.mString.substring(word.nIndex, word.nIndex + word.nCount);
	}

	@Test
	public void linesKeepTheTextSoTheirLengthsAreTheOffsetsAndPagesCountOnceFull()
	{
		String first = "第一章 开始";
		String second = "这是一段很长的文字，它要跨过好几行，也要跨过好几页才能写完。再写一句，让它更长一些，直到页面放不下为止。";
		TextPaginator pages = paginate(first, second, second);
		StringBuilder all = new StringBuilder();
		for (ReadTextLine line : lines(pages))
		{
			all.append(line.mString);
		}
		// Lines keep the text unchanged, with no break characters added or dropped, so their
		// joined strings give back all three paragraphs.
		assertEquals(first + second + second, all.toString());
		assertTrue(pages.getPageCount() > 2);
		assertNull(pages.getPage(-1));
		assertNull(pages.getPage(pages.getPageCount()));
		// Each page's last line, baseline plus font descent, stays inside the bottom margin.
		for (Vector<ReadTextLine> page : pages.getPages())
		{
			ReadTextLine last = page.lastElement();
			assertTrue(last.nDrawY + ReadUtil.getFontDescent(style.paint) <= style.pageHeight - style.bottomMargin);
		}

		// While the text is not flagged as ended, the partly filled last page is left out of the
		// count; the flag adds it.
		TextPaginator unfinished = new TextPaginator(style);
		unfinished.addText(second, 0, false);
		int full = unfinished.getPageCount();
		unfinished.addText(first, second.length(), true);
		assertEquals(full + 1, unfinished.getPageCount());
		unfinished.reset();
		assertEquals(0, unfinished.getPageCount());
	}

	@Test
	public void wordsBreakByTheirKindPunctuationHangsAndFullLinesAreJustified()
	{
		float charWidth = style.paint.measureText("字");
		// With a character 20 wide, 180 fits 9, and the filler is 3 fewer, so after the
		// two-ideographic-space indent the first line has room for exactly one more character.
		int perLine = (int) ((style.pageWidth - style.leftMargin - style.rightMargin) / charWidth);
		String filler = new String(new char[perLine - 3]).replace('\0', '字');
		List<ReadTextLine> lines = lines(paginate(filler + "，下一行", filler + "reading goes on", "x" + new String(new char[40]).replace('\0', 'm')));

		// A paragraph's first line is indented by two ideographic spaces; the continuation line
		// starts at the bare margin.
		float indent = 2 * style.paint.measureText("\u3000");
		assertEquals((int) (style.leftMargin + indent), lines.get(0).nDrawX);
		assertTrue(lines.get(0).mString.endsWith("，"));
		assertEquals(style.leftMargin, lines.get(1).nDrawX);
		assertTrue(lines.get(1).bParagraphEnd && !lines.get(0).bParagraphEnd);
		// The first line is full, so its words are spread until the last word's right edge lands
		// within one character of the right margin.
		ReadTextLine full = lines.get(0);
		ReadTextWord end = full.mTextWords.lastElement();
		assertTrue(Math.abs(end.nDrawX + end.nWordWidth - (style.pageWidth - style.rightMargin)) <= charWidth);

		// No line may begin with these punctuation marks, and each word is one character or a
		// whole run of Latin letters.
		for (ReadTextLine line : lines)
		{
			for (int i = 0; i < line.mTextWords.size(); i++)
			{
				String text = word(line, i);
				assertFalse(i == 0 && "，。！？".contains(text));
				assertTrue(text.length() == 1 || text.matches("[a-z]+"));
			}
		}
		// The filler leaves one character of room, too little for reading, so the word moves whole
		// to the next line.
		assertEquals("reading", word(lines.get(3), 0));
		// The last paragraph is one word of 41 letters, wider than a line, so it is cut and the
		// line before last holds a single piece of it.
		ReadTextLine cut = lines.get(lines.size() - 2);
		assertEquals(1, cut.mTextWords.size());
		assertTrue(cut.mString.length() > 1);
	}

	@Test
	public void sentencesRunOverPagesAndAreFoundFromAHeadATailOrAPoint()
	{
		ChapterParser parser = new ChapterParser();
		// The first line becomes the title and a paragraph too; the blank CR LF line gives no
		// paragraph, so three remain.
		parser.parse("第二章 雨夜\n\u3000\u3000他推开门，雨下得很大。她问：“你去哪？”他没有回答，只是走进了雨里，一直走到看不见的地方为止，再也没有回头。\n\r\n最后一段");
		assertEquals("第二章 雨夜", parser.getTitle());
		assertEquals(3, parser.paragraphs.size());
		assertEquals("最后一段", parser.paragraphs.get(2).text);
		TextPaginator paginator = new TextPaginator(style);
		for (int i = 0, offset = 0; i < parser.paragraphs.size(); i++)
		{
			offset = paginator.addText(parser.paragraphs.get(i).text, offset, i == parser.paragraphs.size() - 1);
		}
		List<Vector<ReadTextLine>> pages = paginator.getPages();

		// Sentences are walked in order: the first from the head of page 0, each next one from the
		// tail word of the one before.
		Sentence title = ReadUtil.getSentenceByHead(pages, 0, new WordXY(0, 0, 0));
		assertEquals("第二章 雨夜", title.getContent());
		Sentence first = ReadUtil.getSentenceByPreTail(pages, 0, title.getTailWord());
		assertEquals("他推开门，雨下得很大。", first.getContent());
		Sentence quote = ReadUtil.getSentenceByPreTail(pages, 0, first.getTailWord());
		// The closing quote mark after the question mark stays with its sentence.
		assertEquals("她问：“你去哪？”", quote.getContent());
		Sentence across = ReadUtil.getSentenceByPreTail(pages, 0, quote.getTailWord());
		assertTrue(across.getContent().endsWith("再也没有回头。"));
		assertTrue(across.getTailWord().getPageIndex() > across.getHeadWord().getPageIndex());
		// From this tail, asked again on page 0, ReadUtil answers null.
		assertNull(ReadUtil.getSentenceByPreTail(pages, 0, across.getTailWord()));

		// Only the sentence that crosses pages gives true, and only with 99 and 50; 1 or 100 give
		// false, as does the one-page sentence.
		assertFalse(ReadUtil.isPoll(first, 100, 50));
		assertFalse(ReadUtil.isPoll(across, 1, 50));
		assertTrue(ReadUtil.isPoll(across, 99, 50));
		assertFalse(ReadUtil.isPoll(across, 100, 50));

		// A tap just above the baseline of page 1's second line, on its third word, finds the
		// sentence headed on that page's first line: the long sentence's end or the last
		// paragraph.
		ReadTextLine second = pages.get(1).get(1);
		ReadTextWord target = second.mTextWords.get(2);
		Sentence tapped = ReadUtil.getSentenceByXY(pages, 1, target.nDrawX + 1, second.nDrawY - 2);
		assertEquals(1, tapped.getHeadWord().getPageIndex());
		assertEquals(0, tapped.getHeadWord().getWordLine());
		assertTrue(across.getContent().endsWith(tapped.getContent()) || tapped.getContent().equals("最后一段"));
	}
}
