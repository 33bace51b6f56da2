/*
 * Adapts the chapter volumes to an expandable list: a title row per volume, then one indented
 * title row per chapter. Positions are checked, so an invalid volume or chapter position gives no
 * chapter rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obvelia.BookCatalogActivity;

import java.util.List;

/**
 * The catalog screen's chapters, in volumes: a row for each volume's title and, once it is
 * expanded, one for each of its chapters.
 */
public class ChapterListAdapter extends BaseExpandableListAdapter
{
	private final LayoutInflater inflater;
	private final List<ChapterGroup> groups;

	public ChapterListAdapter(Context context, BookCatalogActivity activity, List<ChapterGroup> groups)
	{
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	/** The chapter at that place, or null when there is none. */
	public Chapter getChapter(int group, int child)
	{
		// The position is checked against getChildrenCount, which also checks the group, e.g.
		// child 5 of a 5-chapter volume gives null.
		return child >= 0 && child < getChildrenCount(group) ? groups.get(group).chapters.get(child) : null;
	}

	public int getGroupCount()
	{
		return groups.size();
	}

	public int getChildrenCount(int group)
	{
		// An invalid group has 0 chapters, which is what makes getChapter return null for it.
		return group >= 0 && group < groups.size() ? groups.get(group).chapters.size() : 0;
	}

	public Object getGroup(int group)
	{
		return groups.get(group);
	}

	public Object getChild(int group, int child)
	{
		return getChapter(group, child);
	}

	public long getGroupId(int group)
	{
		return group;
	}

	public long getChildId(int group, int child)
	{
		// Ids are positions within a volume, so they repeat across volumes and change whenever the
		// lists do. That is why hasStableIds returns false.
		return child;
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent)
	{
		return row(convertView, parent, groups.get(group).title);
	}

	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent)
	{
		// Four leading spaces set chapter titles in under their volume's row.
		return row(convertView, parent, "    " + getChapter(group, child).title);
	}

	private View row(View convertView, ViewGroup parent, String text)
	{
		// Reuses the recycled row. The cast needs reader_row's root to be a TextView.
		TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.reader_row, parent, false));
		row.setText(text);
		return row;
	}

	public boolean isChildSelectable(int group, int child)
	{
		return true;
	}
}
