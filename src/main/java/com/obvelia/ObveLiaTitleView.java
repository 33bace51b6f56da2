/*
 * A compound title bar that inflates its layout into itself and exposes a left icon, a title, a
 * right icon and an action button. Clicks on the button are reported to a TitleViewActionListener
 * with code 1. setStyle(1) sets two color drawables, which the button's touch listener swaps on
 * press and release.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.TitleViewActionListener;

public class ObveLiaTitleView extends RelativeLayout
{
	private Context context = null;
	private ImageView leftIcon;		// 左边图标
	private TextView titleText;	// 标题名称
	private ImageView rightIcon;	// 右边图标
	Button actionButton = null;		// 右边的按钮
	Drawable normalBackground = null;
	Drawable pressedBackground = null;
	
	private Drawable spareDrawable1 = null;
	private Drawable spareDrawable2 = null;

	// 标题控件事件响应
	TitleViewActionListener listener = null;
	/**
	 * Lets the anonymous click listener pass this view to the registered listener.
	 */
	ObveLiaTitleView selfView = null;
	
	public ObveLiaTitleView(Context context) 
	{
		super(context);
		init(context);
	}
	
	public ObveLiaTitleView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
		
		// Attached to this RelativeLayout, so the inflated children become its own, and the
		// findViewById calls below find them.
		LayoutInflater.from(this.context).inflate(LayoutIds.TITLE_LAYOUT, this, true);
		
		selfView = this;
		
		titleText = (TextView) findViewById(ResourceIds.TITLE_TEXT);		// 标题
		leftIcon = (ImageView) findViewById(ResourceIds.LEFT_ICON);		// 左侧图标
		rightIcon = (ImageView) findViewById(ResourceIds.RIGHT_ICON);		// 右侧图标
		actionButton = (Button) findViewById(ResourceIds.ACTION_BUTTON);	// 右侧按钮
		
		
		if (actionButton != null)
		{
			actionButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if (listener != null)
					{
						// Code 1 matches the button number used by setButtonVisible.
						listener.doTitleViewAction(selfView, 1);
					}
				}
			});
			
			// Swaps backgrounds on press and release. It returns false so the click listener still
			// fires. Before setStyle(1) both drawables are null, and the layout's background stays.
			actionButton.setOnTouchListener(new OnTouchListener() 
			{	
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (normalBackground == null)
					{
						return false;
					}
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						actionButton.setBackgroundDrawable(pressedBackground);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						actionButton.setBackgroundDrawable(normalBackground);
					}
					else if(event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						actionButton.setBackgroundDrawable(normalBackground);
					}
					return false;
				}
			});
		}
	}
	
	public void setStyle(int type, int iconResID, int backgroundResID) 
	{
		context.getResources();
		switch (type)
		{
		// Only type 1 changes anything. Other values leave the view and the press backgrounds
		// unchanged.
		case 1:
			// 控件显示
			leftIcon.setVisibility(View.VISIBLE);	// 左侧图标
			rightIcon.setVisibility(View.VISIBLE);	// 右侧图标
			// 背景
			normalBackground = new ColorDrawable(Color.parseColor("#F8F5F1"));
			pressedBackground = new ColorDrawable(Color.parseColor("#E6DCD1"));
			
			if (actionButton != null)	// 右侧按钮
			{
				if(normalBackground != null){
					actionButton.setBackgroundDrawable(normalBackground);
				}
			}
			
			break;
			
		default:
			break;
		}
	}
	
	public void setButtonVisible(int button, boolean visible)
	{
		switch (button)
		{
		case 1:
			if (actionButton != null)
			{
				if (visible)
				{
					actionButton.setVisibility(View.VISIBLE);
				}
				else
				{
					// INVISIBLE keeps the button's space, so the rest of the title bar does not
					// shift when it is hidden.
					actionButton.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}
	
	// 参数说明：
	// title，标题
	// color，标题颜色
	// updateColor，更新颜色
	public void setTitle(String title, int baseWidth, int color, boolean updateColor) 
	{
		if (titleText != null)
		{
			// Titles longer than 12 characters are cut. For example, a 15-character title becomes
			// its first 12 characters plus "…", 13 characters in all.
			if (title != null && title.length() > 12)
			{
				title = title.substring(0, 12) + "…";
			}
				
			titleText.setText(title);
			if (updateColor) 
			{
				titleText.setTextColor(color);
			}
		}
	}
	
	public void setTitleViewListener(TitleViewActionListener listener)
	{
		// A null listener turns off click reporting, because onClick checks for null.
		this.listener = listener;
	}
	
}
