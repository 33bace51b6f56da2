package com.alnedex.hmreader.common.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The reader's player panel for listening. Read mode only keeps it hidden; its controls come with
 * listening.
 */
public class PlayerView extends FrameLayout {

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
