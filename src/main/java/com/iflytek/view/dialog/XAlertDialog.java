/*
 * Builds an alert dialog from a custom inflated layout instead of the builder's own content. The
 * constructor creates the AlertDialog and finds the icon, title, message and three buttons. The
 * setters then fill those views and make them visible, and show() installs the layout and sizes
 * the window. Call the setters before or after show(), but show() must run for the layout to
 * appear.
 */
package com.iflytek.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.ResourceIds;

public class XAlertDialog
{
	private static String TAG = XAlertDialog.class.getSimpleName();
	
    private Context mContext;
	
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    
    private RelativeLayout mView;
    private ImageView mIcon;
    private LinearLayout mTitleView;
    private TextView mTitle;
    private TextView mMessage;
    private Button mPositiveButton;
    private Button mNeutralButton;
    private Button mNegativeButton;
    
    private View.OnClickListener  positiveListener;
    private View.OnClickListener  negativeListener;
    private View.OnClickListener  neutralListener;
    
    /**
     * The dialog is created at once but not shown, and the layout is inflated with no parent, so
     * its views can be set up before show().
     */
    public XAlertDialog(Context context)
    {
    	mContext = context;
    	mBuilder = new AlertDialog.Builder(mContext);
    	mDialog = mBuilder.create();
    	mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(LayoutIds.x_alert_dialog,
    	        null);
    	mIcon = (ImageView) mView.findViewById(ResourceIds.dialog_icon);
    	mTitleView = (LinearLayout) mView.findViewById(ResourceIds.dialog_title_view);
        mTitle = (TextView) mView.findViewById(ResourceIds.dialog_title);
        mMessage = (TextView) mView.findViewById(ResourceIds.dialog_message);
        mPositiveButton = (Button) mView.findViewById(ResourceIds.dialog_positive_button);
        mPositiveButton.setOnClickListener(positiveListener);
        mNegativeButton = (Button) mView.findViewById(ResourceIds.dialog_negative_button);
        mNegativeButton.setOnClickListener(negativeListener);
        mNeutralButton = (Button) mView.findViewById(ResourceIds.dialog_neutral_button);
        mNeutralButton.setOnClickListener(neutralListener);
    }
    
    public void dismiss()
    {
    	mDialog.dismiss();
    }
    
    /**
     * A valid drawable reveals both the title row and the icon, even when no title text is set.
     */
    public void setIcon(int drawableId)
    {
    	Drawable drawable = mContext.getResources().getDrawable(drawableId);
		if (drawable != null)
		{
			mIcon.setImageDrawable(drawable);
			mTitleView.setVisibility(View.VISIBLE);
			mIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			Log.e(TAG, "无效id");
		}
    }
    
    /**
     * Null or empty text only logs an error and leaves the message view's visibility and text as
     * they were.
     */
    public void setMessage(CharSequence message)
    {
    	if (message == null || message.equals(""))
		{
			Log.e(TAG, "为传入有效字符串");
		}
		else
		{
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(message);
		}
    }
    
    /**
     * Text and listener are applied together, so an empty label also leaves the old listener in
     * place; the neutral and positive setters below follow the same rule.
     */
    public void setNegativeButton(CharSequence text, View.OnClickListener listener)
    {
    	if (text == null || text.equals(""))
		{
			Log.e(TAG, "未传入有效字符串");
		}
		else
		{
			mNegativeButton.setText(text);
			mNegativeButton.setOnClickListener(listener);
			mNegativeButton.setVisibility(View.VISIBLE);
		}
    }
    
    public void setNeutralButton(CharSequence text, View.OnClickListener listener)
    {
    	if (text == null || text.equals(""))
		{
			Log.e(TAG, "未传入有效字符串");
		}
		else
		{
			mNeutralButton.setText(text);
			mNeutralButton.setOnClickListener(listener);
			mNeutralButton.setVisibility(View.VISIBLE);
		}
    }
    
    public void setPositiveButton(CharSequence text, View.OnClickListener listener)
    {
    	if (text == null || text.equals(""))
		{
			Log.e(TAG, "未传入有效字符串");
		}
		else
		{
			mPositiveButton.setText(text);
			mPositiveButton.setOnClickListener(listener);
			mPositiveButton.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * The title row is made visible along with the title, because setIcon may not have revealed
     * it.
     */
    public void setTitle(CharSequence text)
    {
    	if (text == null || text.equals(""))
		{
			Log.e(TAG, "未传入有效字符串");
		}
		else
		{
			mTitleView.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(text);
		}
    }
    
    /**
     * The dialog shows first, then its window content is replaced by mView; this swaps in the
     * custom layout in place of what the shown dialog installed.
     */
    public void show()
    {
    	mDialog.show();
    	mDialog.getWindow().setContentView(mView);
    	Window dialogWindow = mDialog.getWindow();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
        // The window is modified through its current attributes, so its other settings are kept.
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Half dims the screen behind the dialog.
        params.dimAmount = 0.5f;
        // Width is 80% of the display width; for example, 1080 pixels gives 864.
        params.width = (int)(display.getWidth() * 0.8);
        dialogWindow.setAttributes(params);
    }
    
}
