/*
 * Arranges child views in wrapping rows. onMeasure measures each child with its margins, then runs
 * place without laying anything out to find the height. onLayout runs the same place again to
 * position the children, so both passes break rows at the same children. GONE children take no
 * room.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row where the next child would not
 * fit; each child keeps its margins, and the spacing lies between neighbours and between rows.
 */
public class FlowLayout extends ViewGroup {

    protected int horizontalSpacing;
    protected int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // The rows depend on the width, so the height is only known by dry-running the placement
        // at this width.
        int height = place(width, false);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Places the children in rows within width (laying them out if layout); the height they take. */
    private int place(int width, boolean layout) {
        // right is the last x a row may reach; a child wraps when its margin box would pass it.
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = params.leftMargin + child.getMeasuredWidth() + params.rightMargin;
            // The x > getPaddingLeft() check keeps the first child of each row on that row even
            // when it is wider than the space, so an oversized child overflows instead of leaving
            // an empty row. Example: width 300, padding 10, three 100-wide children and no
            // spacing: they start at x 10 and 110, and the third would end at 310, past 290, so it
            // starts the next row.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            if (layout) {
                int left = x + params.leftMargin;
                int top = y + params.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += childWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, params.topMargin + child.getMeasuredHeight() + params.bottomMargin);
        }
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        return params instanceof MarginLayoutParams;
    }
}
