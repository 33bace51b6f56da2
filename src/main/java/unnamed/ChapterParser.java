package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a chapter's text as the server sends it into paragraphs: each line that is not blank is
 * one, without the spaces that indent it. The first is the chapter's title and stays the first
 * paragraph.
 */
public class ChapterParser
{
	public List<Paragraph> paragraphs = null;
	private String title = null;

	public void parse(String chapterText)
	{
		paragraphs = new ArrayList<Paragraph>();
		for (String line : chapterText.split("\n"))
		{
			String text = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
			if (text.length() > 0)
			{
				paragraphs.add(new Paragraph(text));
			}
		}
		title = paragraphs.isEmpty() ? "" : paragraphs.get(0).text;
	}

	public String getTitle()
	{
		return title;
	}
}
