package com.alnedex.hmreader.app.search.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.hmreader.common.widget.FlowLayout;

/**
 * The hot keys, in rows that wrap, with the spacing the search screen sets between them.
 */
public class HotKeyLinearLayout extends FlowLayout {

    public HotKeyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemSpacing(int horizontal, int vertical) {
        if (horizontal != horizontalSpacing || vertical != verticalSpacing) {
            horizontalSpacing = horizontal;
            verticalSpacing = vertical;
            requestLayout();
        }
    }
}
