package unnamed;

import com.obvelia.PagesScrollView;

/**
 * What a PagesScrollView asks of the pages it turns and tells them. On a swipe or tap towards a
 * neighbour: checkScrollEdge (true at the book's edge, where onScrollEdgeReached is told and the
 * view stays), else prepareScroll (true when the neighbour page is laid out: the view moves and
 * onScrollEnd gets the direction, then EScroll_To), else the view moves unless checkScrollLocked
 * and onScroll gets the direction and EScroll_To to load the neighbour chapter. onScrollEnd gets
 * EScroll_End once a move has settled. canPullToRefresh true holds touches off the pages;
 * onRefreshBegin is a tap on the page's middle.
 */
public interface ScrollListener
{
	public void onScroll(int screenId, PagesScrollView.ScrollType type);

	public boolean onScrollEdgeReached(PagesScrollView.ScrollType type);

	public void onScrollEnd(int screenId, PagesScrollView.ScrollType type);

	public boolean checkScrollEdge(PagesScrollView.ScrollType type);

	public boolean prepareScroll(PagesScrollView.ScrollType type);

	public boolean checkScrollLocked();

	public boolean canPullToRefresh();

	public void onRefreshBegin();
}
