package unnamed;

/**
 * A bookmark: the chapter (its number as text and its name), the character offset in it, and the
 * offset as a percentage of the chapter.
 */
public class BookmarkItem
{
	public String id;
	public String chapterIndex;
	public String chapterName;
	public int offset;
	public int percent;
}
