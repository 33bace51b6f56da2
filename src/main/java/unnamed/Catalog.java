package unnamed;

import java.io.File;
import java.net.URI;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A book's catalog, read from the NCX file of its package (META-INF/book.ncx): the book's name
 * (docTitle) and its chapters in order, one for each navPoint of the navMap, linked to the ones
 * beside them. A chapter's segments are the files of its navPoint's content and of the navPoints
 * inside it. Content paths are read relative to the NCX; all lie under one content root, the first
 * folder of the package (e.g. /OEBPS), which contentRoot names with the first file, and each
 * segment's path is kept under that root. A segment's start and length count the characters of its
 * paragraphs, as the pages lay them out.
 */
public class Catalog
{
	public String name = null;
	public String contentRoot = null;
	public Vector<Chapter> chapters = new Vector<Chapter>();

	/** Reads the NCX; a missing or unreadable one leaves the catalog empty. */
	public void load(String ncxPath)
	{
		chapters = new Vector<Chapter>();
		contentRoot = null;
		try
		{
			File ncx = new File(ncxPath);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ncx).getDocumentElement();
			Element title = child(root, "docTitle");
			name = title == null ? null : text(title);
			File packageDir = ncx.getParentFile().getParentFile();
			URI ncxUri = new URI(null, null, ncx.getParentFile().getName() + "/" + ncx.getName(), null);
			for (Node node = child(root, "navMap").getFirstChild(); node != null; node = node.getNextSibling())
			{
				if ("navPoint".equals(node.getNodeName()))
				{
					Chapter chapter = new Chapter();
					chapter.id = ((Element) node).getAttribute("id");
					chapter.title = text(child((Element) node, "navLabel"));
					chapter.index = chapters.size() + 1;
					addSegments(chapter, (Element) node, packageDir, ncxUri);
					chapter.segmentCount = chapter.segments.size();
					if (!chapters.isEmpty())
					{
						chapter.prev = chapters.lastElement();
						chapter.prev.next = chapter;
					}
					chapters.add(chapter);
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.log("catalog " + ncxPath + " not read", e);
		}
	}

	private void addSegments(Chapter chapter, Element navPoint, File packageDir, URI ncxUri) throws Exception
	{
		for (Node node = navPoint.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if ("content".equals(node.getNodeName()))
			{
				String src = ((Element) node).getAttribute("src").replaceFirst("#.*", "");
				String path = "/" + ncxUri.resolve(new URI(null, null, src, null)).getPath();
				if (contentRoot == null)
				{
					contentRoot = path;
				}
				Segment segment = new Segment();
				segment.path = path.substring(path.indexOf('/', 1));
				segment.start = chapter.length;
				ChapterParser parser = new ChapterParser();
				parser.parseFile(packageDir.getPath() + path);
				for (Paragraph paragraph : parser.paragraphs)
				{
					segment.length += paragraph.text.length();
				}
				chapter.length += segment.length;
				chapter.segments.add(segment);
			}
			else if ("navPoint".equals(node.getNodeName()))
			{
				addSegments(chapter, (Element) node, packageDir, ncxUri);
			}
		}
	}

	private static Element child(Element parent, String name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (name.equals(node.getNodeName()))
			{
				return (Element) node;
			}
		}
		return null;
	}

	private static String text(Element element)
	{
		return element.getTextContent().trim();
	}

	public String getFirstChapterId()
	{
		return chapters.isEmpty() ? null : chapters.firstElement().id;
	}

	public Chapter findChapter(String id)
	{
		for (Chapter chapter : chapters)
		{
			if (chapter.id.equals(id))
			{
				return chapter;
			}
		}
		return null;
	}

	/** The chapter's segment that holds the offset; past its end, the last one. */
	public Segment findSegment(String chapterId, int charOffset)
	{
		Chapter chapter = findChapter(chapterId);
		Segment found = null;
		for (int i = 0; chapter != null && i < chapter.segments.size(); i++)
		{
			if (found == null || chapter.segments.get(i).start <= charOffset)
			{
				found = chapter.segments.get(i);
			}
		}
		return found;
	}

	public int indexOfSegment(Chapter chapter, String path)
	{
		for (int i = 0; i < chapter.segments.size(); i++)
		{
			if (chapter.segments.get(i).path.equals(path))
			{
				return i;
			}
		}
		return 0;
	}

	/** The chapter of that 1-based number, or null. */
	public Chapter getChapterAt(int number)
	{
		return number >= 1 && number <= chapters.size() ? chapters.get(number - 1) : null;
	}

	/** The chapter's 1-based number, or 0 when the catalog has no such chapter. */
	public int getChapterNumber(String id)
	{
		Chapter chapter = findChapter(id);
		return chapter == null ? 0 : chapter.index;
	}

	public boolean isLatestChapter(String id)
	{
		return !chapters.isEmpty() && chapters.lastElement().id.equals(id);
	}
}
