package unnamed;

/**
 * One file of a chapter: its path under the book's content root (with a leading "/"), and where
 * its text starts in the chapter and how long it is, in characters.
 */
public class Segment
{
	public String path;
	public int start;
	public int length;
}
