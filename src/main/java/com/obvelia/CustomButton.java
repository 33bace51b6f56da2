/*
 * Wraps an inflated layout in a FrameLayout so it acts as a button with swappable pressed and
 * normal backgrounds and text colors. inflateLayout must run first: until it does, the child views
 * are null, so setLabel, applyState and the touch handling do nothing. Touches on the inner Button
 * go through applyState and are reported to the CustomButtonListener as press changes or as a
 * click carrying actionId.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.CustomButtonListener;
import unnamed.LayoutIds;
import unnamed.ResourceIds;

public class CustomButton extends FrameLayout {
    private Context context = null;
	private Drawable hoverDrawable = null;
	private Drawable normalDrawable = null;
	private Drawable pressedDrawable = null;
	int actionId = 0;
	Button button = null;
	private TextView titleView = null;
	ImageView iconView = null;
	private ImageView backgroundView = null;
	Rect hitRect = null;
	CustomButtonListener listener = null;
	/**
	 * Lets the anonymous touch listener pass this button to applyState and to the listener
	 * callbacks, since this inside that listener means the listener itself.
	 */
	CustomButton self = null;
    /**
     * Holds the last state given to applyState; isChecked reports it only once a Button has been
     * found.
     */
    boolean selected = false;
    boolean clearOnRelease = false;
    
    int normalTextColor = Color.BLACK;
    int selectedTextColor = Color.BLACK;

	public CustomButton(Context context) {
		super(context);
        this.context = context;
        self = this; 
	}

    public CustomButton(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        self = this; 
    }
    
    public void setTextColors(int normal, int selected) {
    	normalTextColor = normal;
    	selectedTextColor = selected;
    }
	
	/**
	 * The drawable is stored even before inflation; with backgroundNow it is shown at once only if
	 * the background view exists, and later applyState calls switch between the two stored
	 * drawables.
	 */
	public void setStateDrawable(int resId, boolean pressed, boolean backgroundNow) {
		
		Drawable drawable = context.getResources().getDrawable(resId);
		if (pressed) 
			pressedDrawable = drawable;
		else 
			normalDrawable = drawable;
		
		if (backgroundNow && backgroundView != null && drawable != null)
			backgroundView.setBackgroundDrawable(drawable);
	}
	
	public void setListener(CustomButtonListener listener) {
		this.listener = listener;
	}
	
	public void setLabel(String label, float size, int color, boolean applyToSelections) {
		if (titleView != null) {
			titleView.setText(label);
			// A size of zero or less keeps the current text size.
			if (size > 0.0f)
				titleView.setTextSize(size);
			
			titleView.setTextColor(color);
			// Setting both colors keeps the label in this color through every later press and
			// release.
			if (applyToSelections) {
				normalTextColor = color;
				selectedTextColor = color;
			}
		}
	}
	
	public void applyState(boolean pressedState) {
		if (button != null)
			selected = pressedState;
		
		if (backgroundView != null) {
			// Pressed with no pressed drawable leaves whatever background is showing; released
			// with no normal drawable clears it to transparent.
			if (pressedState) {
				if (pressedDrawable != null)
				    backgroundView.setBackgroundDrawable(pressedDrawable);
			}
		    else {
		    	if (normalDrawable != null)
		    	    backgroundView.setBackgroundDrawable(normalDrawable);
		    	else
		    		backgroundView.setBackgroundColor(Color.TRANSPARENT);
		    }
		    
		}
		
		if (titleView != null)
			titleView.setTextColor(pressedState ? selectedTextColor : normalTextColor);
	}
	
	public boolean isChecked() {
		return (button != null) ? selected : false;
	}
	
	
	public void inflateLayout(boolean useAltStyle, boolean clearBackgroundOnRelease) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (useAltStyle)
		    inflater.inflate(LayoutIds.customButtonAlt, this, true);
		else
			inflater.inflate(LayoutIds.customButton, this, true);
		
		clearOnRelease = clearBackgroundOnRelease;
		iconView = (ImageView) findViewById(ResourceIds.icon);
		backgroundView = (ImageView) findViewById(ResourceIds.background);
		titleView = (TextView) findViewById(ResourceIds.title);
		button = (Button) findViewById(ResourceIds.button);
		
		if (button != null) {
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true for every action consumes the whole gesture, so only this
					// listener reacts; ACTION_MOVE matches no case and changes nothing.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						self.applyState(true);
						if (listener != null)
							listener.onPressStateChanged(self, true);
						break;
					// A cancelled gesture unpresses and reports false but never counts as a click.
					case MotionEvent.ACTION_CANCEL:
						// clearOnRelease acts on the icon view's background, not on
						// backgroundView.
						if (clearOnRelease && iconView != null)
						    iconView.setBackgroundColor(Color.TRANSPARENT);
						
			    		self.applyState(false);
						if (listener != null)
							listener.onPressStateChanged(self, false);
						break;
					case MotionEvent.ACTION_UP:
						self.applyState(false);
						// hit rectangle in the button's own coordinates, as the touch point is, taken
						// on each release so a moved or resized button is measured as it is now
						if (hitRect == null) {
							hitRect = new Rect();
						}
						hitRect.set(0, 0, button.getWidth(), button.getHeight());
						if (clearOnRelease && iconView != null)
						    iconView.setBackgroundColor(Color.TRANSPARENT);
						
						// A release inside reports only onButtonClick with actionId, and a release
						// outside reports onPressStateChanged(false) instead; on a 100x40 button,
						// a release at (120, 10) counts as outside.
						if (hitRect.contains((int) event.getX(), (int) event.getY())) {
							if (listener != null)
							    listener.onButtonClick(self, actionId);
						} else {
							if (listener != null)
								listener.onPressStateChanged(self, false);
						}
						break;
					}
					return true;
				}
				
			});
			
		}
	}
	
	public TextView getTitleView() {
		return titleView;
	}
	
	public Button getButton() {
		return button;
	}
	
	public ImageView getBackgroundView() {
		return backgroundView;
	}
}
