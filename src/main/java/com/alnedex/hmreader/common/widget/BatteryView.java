package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.hmreader.common.config.ReaderConfig;

/**
 * The battery on the reader's page: a body with a 2 px outline, filled from the left inside a 4 px
 * border for the level (the fill's width in px), in the text colour of the theme.
 */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    public int getLevel() {
        return level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(ReaderConfig.getReadTheme().getTextColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(4, 4, 4 + Math.min(level, getWidth() - 8), getHeight() - 4, paint);
    }
}
