package unnamed;

import android.content.Context;

import java.util.Vector;

/**
 * A volume of the catalog screen's chapter list: its title (the chapter numbers it spans) and its
 * chapters.
 */
public class ChapterGroup
{
	public String title;
	public Vector<Chapter> chapters = new Vector<Chapter>();

	public ChapterGroup(Context context, String title)
	{
		this.title = title;
	}
}
