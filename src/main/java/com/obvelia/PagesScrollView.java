package com.obvelia;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.iflytek.business.content.readtext.ReadSpeaker;
import com.iflytek.util.log.Logging;

import unnamed.DimenIds;
import unnamed.PluginConstants;
import unnamed.PageScrollListener;
import unnamed.ScrollListener;

/**
 * 本类用于处理多页的滚动
 * 
 * 其原理是从TouchEvent事件上获取用户的操作事件及相关参数，随后将这些参数传给滚动类Scroller ，由Scroller触发滚动事件，
 * 而在该类的computeScroll方法中，将这些参数的值反映到UI界面上，就会实现用户想要实现的滚动效果
 * 
 */
public class PagesScrollView extends ViewGroup {
	/** 启动滚动类型 */
	public enum ScrollType {
		EScroll_None, EScroll_Prev, EScroll_Next, EScroll_To, EScroll_End
	};

	private static final int FIFTY_DP_PX = (int) (50 * DimenIds.density);
	protected static final String TAG = PagesScrollView.class.getSimpleName();

	/** 不响应任何操作 */
	private final int eventNone = 0;
	/** 发生了Down事件 */
	private final int eventDown = 1;
	/** 发生了Swipe到左边的事件 */
	private final int eventSwipeLeft = 2;
	/** 发生了Swipe到右边的事件 */
	private final int eventSwipeRight = 3;
	/** 发生了Tap到左边的事件 */
	private final int eventTapLeft = 4;
	/** 发生了Tap到右边的事件 */
	private final int eventTapRight = 5;

	private final int eventSlowRight = 6;
	private final int eventSlowLeft = 7;

	/**
	 * All thresholds scale with the plugin width. At 720 px: swipe distance 360, swipe speed 108
	 * px/s, tap dead zone 7.2, jitter limit 108.
	 */
	private final float minSwipeDistance = (float) (0.5 * PluginConstants.SCREEN_WIDTH);

	private final float minSwipeVelocity = (float) (0.15 * PluginConstants.SCREEN_WIDTH);

	private final float tapDeadZone = (float) (0.01 * PluginConstants.SCREEN_WIDTH);

	/**
	 * 单页切换的时间间隔，单位毫秒
	 */
	private final int snapDuration = 448;

	private final float maxJitter = (float) (0.15 * PluginConstants.SCREEN_WIDTH);

	/**
	 * 上次切屏后，在该时间（毫秒）内不响应触摸事件
	 */
	private final int flingWindowMillis = 550;

	/**
	 * 初始为0，不响应任何操作 event type to distinguish different operation: swipe
	 * touch(left , right) , tap screen
	 */
	private int eventType = eventNone;

	/** 手指按下时的X坐标 */
	private float touchDownX = 0;
	private float lastTouchX = 0;
	private float lastDeltaX = 0;

	private long lastEventTime = 0;

	private float consumeTouch = 0;

	/** Scroller对象，执行滚动操作的 */
	private Scroller scroller = null;

	private long lastScrollTime = 0;

	public PagesScrollView(Context context) {
		super(context, null);
		initScroller(context);
	}

	/**
	 * 第一次初始化时被使用，且只在此时使用该方法，并在PagesScrollView构造函数中被调用
	 * 
	 * @param context
	 */
	private void initScroller(Context context) {
		scroller = new Scroller(context);
	}

	/** 当前处于第几屏,本Scroller实践上支持三屏，头 中，和 尾 表示在这三屏中的位子 */
	public final int screenHead = 0;
	public final int screenMiddle = 1;
	public final int screenTail = 2;
	/**
	 * Index of the visible page among the three children: head 0, middle 1, tail 2.
	 */
	private int currentScreenIndex = 0;
	private int lastScreenIndex = 0;

	private int initScreenIndex = 0;

	private boolean interceptEnabled = false;

	/**
	 * 滚动监听器
	 */
	private ScrollListener scrollListener = null;
	private boolean scrollListenerEnabled = false;

	/** Set while the reader is paused: touches are not taken. */
	private boolean paused = false;

	/**
	 * 布局时要滚动到的初始屏
	 * 
	 * @param whichScreen
	 */
	public void setInitScreenIndex(int whichScreen) {
		initScreenIndex = whichScreen;
	}

	/**
	 * 滚到到指定的屏（可见屏的位置）
	 * 
	 * @param whichScreen
	 */
	public void scrollToScreen(int whichScreen, int duration) {

		if (whichScreen != currentScreenIndex) {

			// Only a real page change starts the touch lockout that onTouchEvent checks.
			lastScrollTime = System.currentTimeMillis();
		}

		// Distance from the current scroll to the target page's left edge, e.g. width 720, page 2
		// and scrollX 700 give 740.
		int deltal = getWidth() * whichScreen - getScrollX();
		Logging.d(TAG, "scrollScreen : whichScreen = " + whichScreen
				+ ",getScrollX() = " + getScrollX() + ",deltal = " + deltal);
		scroller.startScroll(this.getScrollX(), 0, deltal, 0, duration);

		invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
		currentScreenIndex = whichScreen;
		// Reports EScroll_End as soon as the animation starts, and only when enabled.
		// computeScroll also reports it once the scroller is idle, whatever the flag.
		if (scrollListenerEnabled && scrollListener != null) {
			Logging.d(TAG, "computeScroll end ");
			scrollListener.onScrollEnd(currentScreenIndex, ScrollType.EScroll_End);
		}
	}

	public void setScrollListener(ScrollListener listener) {

		scrollListener = listener;
	}

	/**
	 * Turns the older reader's pages: a move goes ahead when canScroll finds the page beside ready
	 * (else the view stays, the reader having loaded what it could); the reader hears its direction
	 * and, once the view has come to rest there, EScroll_To, which turns the page, then EScroll_End.
	 * A tap on the middle is onPageTap.
	 */
	public void setScrollListener(final PageScrollListener pages) {
		setScrollListener(new ScrollListener() {
			private boolean moved = false;

			public void onScroll(int screenId, ScrollType type) {
			}

			public boolean onScrollEdgeReached(ScrollType type) {
				return false;
			}

			public void onScrollEnd(int screenId, ScrollType type) {
				if (type == ScrollType.EScroll_To) {
					moved = true;
					return;
				}
				if (type == ScrollType.EScroll_End && moved) {
					moved = false;
					pages.onScroll(screenId, ScrollType.EScroll_To);
				}
				pages.onScroll(screenId, type);
			}

			public boolean checkScrollEdge(ScrollType type) {
				return false;
			}

			public boolean prepareScroll(ScrollType type) {
				return pages.canScroll(type);
			}

			public boolean checkScrollLocked() {
				return true;
			}

			public boolean canPullToRefresh() {
				return false;
			}

			public void onRefreshBegin() {
				pages.onPageTap();
			}
		});
	}

	public void setScrollListenerEnabled(boolean enabled) {
		scrollListenerEnabled = enabled;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * With the three pages alone in the view, brings the current one back to the middle after a
	 * turn has left it at the head or the tail, so there is a page on each side to fill. With the
	 * end-of-book page added as a fourth, the pages keep their places.
	 */
	private void centre() {
		if (getChildCount() == 3) {
			if (currentScreenIndex == screenTail) {
				moveHeadToTail();
			} else if (currentScreenIndex == screenHead) {
				moveTailToHead();
			}
		}
	}

	/** The page before the middle one, after centring. */
	public View getPrevView() {
		centre();
		return getChildAt(screenHead);
	}

	/** The page after the middle one, after centring. */
	public View getNextView() {
		centre();
		return getChildAt(screenTail);
	}

	/** 0 when the view before the middle is a page to fill, 1 when it is not. */
	public int getPrevState() {
		return getPrevView() instanceof SEEBPageView ? 0 : 1;
	}

	/** 0 when the view after the middle is a page to fill, 1 when it is not. */
	public int getNextState() {
		return getNextView() instanceof SEEBPageView ? 0 : 1;
	}

	public View getHeadView() {
		return getChildAt(screenHead);
	}

	public View getMiddleView() {
		return getChildAt(screenMiddle);
	}

	public View getTailView() {
		return getChildAt(screenTail);
	}

	public void setCurrentScreenIndex(int currentScreenIndex) {
		this.currentScreenIndex = currentScreenIndex;
	}

	/**
	 * move head child view to tail
	 */
	public int moveHeadToTail() {
		int result = 0;
		Logging.d(TAG, "moveHeadChildViewToTail before currentScreenIndex = "
				+ currentScreenIndex);

		// Acts only when the last move started from the middle page (lastScreenIndex 1), otherwise
		// returns -1. The head view is reused as the tail and the index drops by one, so the same
		// view stays current.
		if (2 > lastScreenIndex && lastScreenIndex > 0) {
			View headChildView = getChildAt(screenHead);
			removeView(headChildView);
			addView(headChildView);
			currentScreenIndex = currentScreenIndex - 1;
		} else {
			result = -1;
		}

		Logging.d(TAG, "moveHeadChildViewToTail after currentScreenIndex = "
				+ currentScreenIndex);

		return result;
	}

	/**
	 * move tail child view to head
	 */

	public int moveTailToHead() {
		int result = 0;
		Logging.d(TAG, "moveTailChildViewToHead before currentScreenIndex = "
				+ currentScreenIndex);

		// Same rule as moveHeadToTail. The tail becomes the head and the index rises by one.
		if (2 > lastScreenIndex && lastScreenIndex > 0) {
			View tailChildView = getChildAt(screenTail);

			removeView(tailChildView);
			addView(tailChildView, 0);
			currentScreenIndex = currentScreenIndex + 1;
		} else {
			result = -1;
		}
		Logging.d(TAG, "moveTailChildViewToHead after currentScreenIndex = "
				+ currentScreenIndex);

		return result;
	}

	/**
	 * 当Scroll执行滚动操作时，在computeScroll中不断的更新相关UI界面
	 */
	@Override
	public void computeScroll() {

		// 先判断mScroller滚动是否完成
		if (scroller.computeScrollOffset()) {
			// 这里的scrollTo方法是View类中方法，这时已经根据指定位置滚动了界面
			Logging.d(TAG, "computeScroll scroller.getCurrX() = "
					+ scroller.getCurrX());
			// Each frame scrolls to the scroller's position and asks for another frame until the
			// scroll is done.
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (scrollListener != null) {

			// Once idle, every redraw reports EScroll_End again, so the listener can see it many
			// times.
			Logging.d(TAG, "computeScroll end ");
			scrollListener.onScrollEnd(currentScreenIndex, ScrollType.EScroll_End);
		}
	}

	/**
	 * 立即切换到上一屏
	 */
	public void scrollToPrevScreen() {
		// Recorded before the move, because moveHeadToTail and moveTailToHead read it.
		lastScreenIndex = currentScreenIndex;
		if (currentScreenIndex > 0) {
			scrollToScreen(currentScreenIndex - 1, 0);
		}
	}

	/**
	 * 立即切换到下一屏
	 */
	public void scrollToNextScreen() {
		lastScreenIndex = currentScreenIndex;
		if (currentScreenIndex < getChildCount() - 1) {
			scrollToScreen(currentScreenIndex + 1, 0);
		}
	}

	public View getCurrentView() {

		// An index past 2 falls back to the tail view.
		return currentScreenIndex <= 2 ? getChildAt(currentScreenIndex)
				: getChildAt(screenTail);

	}

	/**
	 * 根据自己逻辑，安排三页中每页的位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();

		for (int index = 0; index < childCount; index++) {
			final View childView = getChildAt(index);

			// Every child is forced visible and placed one width to the right of the previous one,
			// so page i starts at i * width.
			childView.setVisibility(View.VISIBLE);

			childView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));

			childView.layout(childLeft, 0, childLeft + getWidth(), getHeight());

			childLeft += getWidth();
		}
		Logging.d(TAG, "onLayout , initScreenIndex = " + initScreenIndex
				+ ", currentScreenIndex = " + currentScreenIndex);

		// The initial page applies once and is then cleared. The current page is reapplied
		// afterwards so a new layout pass keeps the visible page in place.
		if (initScreenIndex > 0) {
			scrollToScreen(initScreenIndex, 0);
			initScreenIndex = 0;
		}
		if (currentScreenIndex > 0) {
			scrollToScreen(currentScreenIndex, 0);
		}
	}

	/**
	 * 处理用户TouchEvent事件的核心代码，所有事件都在这里实现
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;

		// While reading aloud (status 1), all touches are consumed and no page moves.
		if (ReadSpeaker.getInstance().getSpeakStatus() == 1) {
			// 如果处于读文状态，不可滑动
			return true;
		}

		Logging.d(TAG,
				"onTouchEvent begin " + scroller.computeScrollOffset()
						+ ", event.getAction() = " + event.getAction());
		// Touches are refused while the scroller is still moving, or for 550 ms after the last
		// page change.
		if (scroller.computeScrollOffset()
				|| (lastScrollTime != 0 && System.currentTimeMillis()
						- lastScrollTime < flingWindowMillis)) {
			// 如果不是静止状态，就跳出，不响应任何事件
			return false;
		} else {
			Logging.d(TAG,
					"onTouchEvent after " + scroller.computeScrollOffset());
		}

		// 触摸被锁定时不响应任何事件
		if (paused) {
			return false;
		}
		if (scrollListener != null) {
			if (scrollListener.canPullToRefresh()) {
				return false;
			}
		}

		switch (event.getAction()) {
		/**
		 * 以事件的观点来看，这是一个滑动事件的开始，取得手指按下点的坐标
		 */
		case MotionEvent.ACTION_DOWN:
			Logging.d(TAG, "ACTION_DOWN ");
			// 获取手指按下点的坐标
			touchDownX = event.getX();

			lastTouchX = touchDownX;

			lastEventTime = event.getEventTime();

			/** 记录事件发生在哪儿 */
			eventType = eventDown;

			break;

		case MotionEvent.ACTION_MOVE:
			// 获取手指按下后移动到的坐标
			float moveX = event.getX();

			long time = event.getEventTime();

			// Pixels per second since the previous event, e.g. 30 px in 20 ms is 1500 px/s. Two
			// events with the same time give an infinite speed, which counts as fast.
			float velocityX = (moveX - lastTouchX) / (float) ((time - lastEventTime) / 1000.0);// 换算为每秒的速度

			Logging.d(TAG,
					"ACTION_MOVE" + " x - touchBegin_x = "
							+ (moveX - touchDownX) + ",MIN_X_DISTANCE= "
							+ minSwipeDistance + ", velocityX = " + velocityX
							+ ", MIN_X_VELOCITY = " + minSwipeVelocity);

			/* 表明右滑 */
			if (moveX - touchDownX > minSwipeDistance) {
				eventType = eventSwipeRight;
			} else if (moveX - touchDownX < -minSwipeDistance) {
				eventType = eventSwipeLeft;
			} else {
				// 未达到滑动距离时，超过tapDeadZone的移动按速度区分快滑与慢滑
				if (moveX - touchDownX > tapDeadZone
						&& moveX - touchDownX < minSwipeDistance) {
					if (Math.abs(velocityX) >= minSwipeVelocity) {
						eventType = eventSwipeRight;
					} else {
						eventType = eventSlowRight;
					}
				}
				if (moveX - touchDownX > -minSwipeDistance
						&& moveX - touchDownX < -tapDeadZone) {
					if (Math.abs(velocityX) >= minSwipeVelocity) {
						eventType = eventSwipeLeft;
					} else {
						eventType = eventSlowLeft;
					}
				}
				handled = false;
			}

			// The content follows the finger only while this step differs from the previous step
			// by at most maxJitter. lastDeltaX is updated even when the step is skipped.
			if (Math.abs(lastTouchX - moveX - lastDeltaX) <= maxJitter) {
				scrollBy((int) (lastTouchX - moveX), 0);// 判断跳动幅度是否太大
			}

			lastDeltaX = lastTouchX - moveX;

			lastTouchX = moveX;

			lastEventTime = event.getEventTime();

			break;

		case MotionEvent.ACTION_UP:
			Logging.d(TAG, "ACTION_UP ");
			Logging.d(TAG, "eventType = " + eventType
					+ ", currentScreenIndex = " + currentScreenIndex);
			int offset = snapDuration;

			if (eventType == eventDown) {
				// 如果没有发生任何滑动事件就发生了Up事件，按点击位置判断
				Logging.d(TAG, "event.getX() = " + event.getX()
						+ ", GlobalConstant.nPluginWidth = "
						+ PluginConstants.SCREEN_WIDTH);
				// A tap in the left third goes back and one in the right third goes forward (at
				// 720 px: below 240 or above 480). The middle calls onTapCenter when a listener
				// exists.
				if (event.getX() < (PluginConstants.SCREEN_WIDTH / 3)) {
					eventType = eventTapLeft;
				} else if (event.getX() > PluginConstants.SCREEN_WIDTH
						- (PluginConstants.SCREEN_WIDTH / 3)) {
					eventType = eventTapRight;
				} else if (scrollListener != null) {
					/** tap item */
					scrollListener.onRefreshBegin();
					return false;
				}
			}

			lastScreenIndex = currentScreenIndex;
			// Slow moves spring back to the current page.
			if (eventType == eventSlowLeft || eventType == eventSlowRight) {
				scrollToScreen(currentScreenIndex, offset);
				return false;
			}

			// Taps switch pages without animation.
			if (eventType == eventTapRight || eventType == eventTapLeft) {
				offset = 0;
			}
			if ((eventType == eventSwipeLeft || eventType == eventTapRight)) {
				if (currentScreenIndex < getChildCount() - 1) {

					// Short of the book's edge (checkScrollEdge false), prepareScroll decides. If
					// the next page is laid out, the view moves and onScrollEnd reports Next, then
					// To, with the new index. Otherwise the view moves unless scrolling is locked,
					// and onScroll gets Next and To to load the chapter. At the edge the listener
					// gets onScrollEdgeReached and the view snaps back to the current page.
					if (scrollListener != null) {

						boolean interceptScroll = false;

						if (!scrollListener
								.checkScrollEdge(ScrollType.EScroll_Next)) {
							interceptScroll = true;
						}

						if (interceptScroll) {
							if (scrollListener
									.prepareScroll(ScrollType.EScroll_Next)) {
								scrollToScreen(currentScreenIndex + 1, offset);
								scrollListener.onScrollEnd(currentScreenIndex,
										ScrollType.EScroll_Next);
								scrollListener.onScrollEnd(currentScreenIndex,
										ScrollType.EScroll_To);
								break;
							}

							if (!scrollListener.checkScrollLocked()) {
								scrollToScreen(currentScreenIndex + 1, offset);
							} else {
								scrollToScreen(currentScreenIndex, offset);
							}

							scrollListener.onScroll(currentScreenIndex,
									ScrollType.EScroll_Next);
							scrollListener.onScroll(currentScreenIndex,
									ScrollType.EScroll_To);
							break;
						}

						scrollListener.onScrollEdgeReached(ScrollType.EScroll_Next);
						scrollToScreen(currentScreenIndex, offset);
					}
				}

				else {

					// At the last page the view never moves; the listener hears of the book's edge.
					if (scrollListener != null && scrollListener.checkScrollEdge(ScrollType.EScroll_Next)) {
						scrollListener.onScrollEdgeReached(ScrollType.EScroll_Next);
					}

					scrollToScreen(currentScreenIndex, offset);
				}

			} else if (eventType == eventSwipeRight
					|| eventType == eventTapLeft) {

				if (currentScreenIndex > 0) {
					// Mirror of the next-page branch, using EScroll_Prev.
					if (scrollListener != null) {

						boolean interceptScroll = false;

						if (!scrollListener.checkScrollEdge(ScrollType.EScroll_Prev)) {
							interceptScroll = true;
						}

						if (interceptScroll) {
							if (scrollListener
									.prepareScroll(ScrollType.EScroll_Prev)) {
								scrollToScreen(currentScreenIndex - 1, offset);
								scrollListener.onScrollEnd(currentScreenIndex,
										ScrollType.EScroll_Prev);
								scrollListener.onScrollEnd(currentScreenIndex,
										ScrollType.EScroll_To);
								break;
							}

							if (!scrollListener.checkScrollLocked()) {
								scrollToScreen(currentScreenIndex - 1, offset);
							} else {
								scrollToScreen(currentScreenIndex, offset);
							}
							scrollListener.onScroll(currentScreenIndex,
									ScrollType.EScroll_Prev);
							scrollListener.onScroll(currentScreenIndex,
									ScrollType.EScroll_To);
							break;
						}

						scrollListener.onScrollEdgeReached(ScrollType.EScroll_Prev);
						scrollToScreen(currentScreenIndex, offset);
					}
				} else {

					// At the first page the view never moves; the listener hears of the book's edge.
					if (scrollListener != null && scrollListener.checkScrollEdge(ScrollType.EScroll_Prev)) {
						scrollListener.onScrollEdgeReached(ScrollType.EScroll_Prev);
					}
					scrollToScreen(currentScreenIndex, offset);
				}

			}

			break;

		default:
			break;
		}
		return handled;
	}

}
