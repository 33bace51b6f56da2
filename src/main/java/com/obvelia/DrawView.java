package com.obvelia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DrawListener;

/**
 * A view whose content its listener draws from the value it holds, such as the reader's battery
 * with its fill width.
 */
public class DrawView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawListener drawListener = null;
	private Object drawObject = null;

	public DrawView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDrawListener(DrawListener listener)
	{
		drawListener = listener;
	}

	public void setDrawObject(Object object)
	{
		drawObject = object;
	}

	public Object getDrawObject()
	{
		return drawObject;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (drawListener != null)
		{
			drawListener.drawBatteryIcon(this, canvas, paint, drawObject);
		}
	}
}
