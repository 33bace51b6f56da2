package unnamed;

import java.util.Vector;

/**
 * A chapter of a book's catalog: its id and title, its 1-based number, the chapters before and
 * after it, and its segment files in order with its length in characters.
 */
public class Chapter
{
	public String id;
	public String title;
	public int index;
	public Chapter prev;
	public Chapter next;
	public Vector<Segment> segments = new Vector<Segment>();
	public int segmentCount;
	public int length;
}
