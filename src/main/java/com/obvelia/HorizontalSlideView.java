/*
 * Lays out one child per adapter item, each built by a ViewFactory, in equal side-by-side slices
 * of its own width, with no scrolling or selection. setAdapter drops the old children and builds
 * the new ones. onMeasure requires exact width and height specs.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import unnamed.ViewFactory;

public class HorizontalSlideView extends android.widget.AdapterView<Adapter>{
	private Adapter adapter = null;

	public HorizontalSlideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalSlideView(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);

	}
	
	private ViewFactory viewFactory = null;
	/**
	 * Without a factory nothing is added and null is returned, so setViewFactory must come before
	 * setAdapter.
	 */
	private View createChildView(int pos) {
		View view = null;
		if (viewFactory != null) {
			view = viewFactory.createView(this, adapter, pos, null, this);
			LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// Inserting at index 0 while setAdapter walks positions backwards leaves children in
			// adapter order: for three items, 2 then 1 then 0 are added, giving 0,1,2.
			addViewInLayout(view, 0, params);
		}
		return view;
	}
	
	public void setViewFactory(ViewFactory viewFactory) {
		this.viewFactory = viewFactory;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {

		final int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		// GONE children still count in the divisor, so their slices stay empty at the right end:
		// width 300 with three children, one gone, gives two 100px slots and 100px unused. The
		// integer remainder is dropped, e.g. 301/3 is 100.
		final int itemWidth = getWidth() / childCount;
		int childLeft = 0;

		for (int i = 0; i < childCount; i++) {

			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.layout(childLeft, 0, childLeft + itemWidth,
					child.getMeasuredHeight());
			childLeft += itemWidth;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured with the parent's full specs, so its measured height is the
		// parent's height; onLayout then narrows its width to one slice.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"HorizontalSlideView only can" + "mCurScreen run at EXACTLY mode!");
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"HorizontalSlideView only can" + " run at EXACTLY mode!");
		}
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Old children are removed only when the old adapter had items. getCount is called on the
		// new adapter, so passing null throws NullPointerException.
		if (this.adapter != null && this.adapter.getCount() > 0) {
			removeAllViewsInLayout();
		}
		this.adapter = adapter;
		int count = this.adapter.getCount() ;
		if (count > 0) {
			for (int i = count -1 ; i >= 0; i--) {
				createChildView(i);
			}
		}
		requestLayout();
	}

	@Override
	public void setSelection(int position) {

	}

}
