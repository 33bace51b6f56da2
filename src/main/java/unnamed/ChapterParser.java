package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a chapter's text as the server sends it into paragraphs: each line that is not blank is
 * one, without the spaces that indent it. The first is the chapter's title and stays the first
 * paragraph. A book's segment file (XHTML) is read the same way, each heading or paragraph element
 * being one line of text.
 */
public class ChapterParser
{
	private static final Pattern BLOCK = Pattern.compile("<(p|h[1-6])\\b[^>]*>(.*?)</\\1\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ENTITY = Pattern.compile("&(#x?)?(\\w+);");
	private static final String NAMED = " amp & lt < gt > quot \" apos ' nbsp \u00a0 ";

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

	/**
	 * Reads a segment file: the text of its headings and paragraphs, without their tags and with
	 * character references resolved. A file that cannot be read has no paragraphs.
	 */
	public void parseFile(String filePath)
	{
		StringBuilder text = new StringBuilder();
		try
		{
			InputStream input = new FileInputStream(filePath);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = input.read(chunk)) != -1;)
			{
				bytes.write(chunk, 0, n);
			}
			input.close();
			Matcher block = BLOCK.matcher(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			while (block.find())
			{
				text.append(unescape(block.group(2).replaceAll("<[^>]*>|[\\r\\n]", ""))).append('\n');
			}
		}
		catch (IOException e)
		{
			// no such file: no paragraphs
		}
		parse(text.toString());
	}

	private static String unescape(String text)
	{
		StringBuffer plain = new StringBuffer();
		Matcher entity = ENTITY.matcher(text);
		while (entity.find())
		{
			String name = entity.group(2);
			int named = NAMED.indexOf(" " + name + " ");
			String character = entity.group(1) != null
					? new String(Character.toChars(Integer.parseInt(name, entity.group(1).length() == 2 ? 16 : 10)))
					: named >= 0 ? NAMED.substring(named + name.length() + 2, named + name.length() + 3) : entity.group();
			entity.appendReplacement(plain, Matcher.quoteReplacement(character));
		}
		entity.appendTail(plain);
		return plain.toString();
	}
}
