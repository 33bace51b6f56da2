package unnamed;

import com.obvelia.PagesScrollView.ScrollType;

/**
 * The pages of the older reader, as a PagesScrollView turns them: canScroll answers whether the
 * page beside is ready to move to; onScroll hears the direction of a move (EScroll_Prev or
 * EScroll_Next), its end (EScroll_To, which turns the page) and the view at rest (EScroll_End).
 * onPageTap is a tap on the page's middle.
 */
public interface PageScrollListener
{
	public void onScroll(int id, ScrollType state);

	public boolean canScroll(ScrollType state);

	public boolean isFreeChapter(String chapterId);

	public void onPageTap();

	public void onPageHold();
}
