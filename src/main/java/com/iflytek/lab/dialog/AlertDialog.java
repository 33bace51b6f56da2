/*
 * Wraps a platform alert dialog whose content is replaced by an inflated layout holding a title, a
 * message and left, right and centre buttons. The constructor looks up every view once, and the
 * setters change those views directly, so they can be called before show(). show() then puts the
 * layout into the dialog's window and sets the window's width. There are two button styles:
 * setPositive/Negative/NeutralButton attach the caller's listener as given, while the chained
 * setLeft/Right/CenterButton wrap it so a tap also closes the dialog.
 */
package com.iflytek.lab.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.R;
import com.iflytek.lab.util.CommonUtils;

/**
 * Alert style dialog used in gugu app, with tiny differance in ui from android system alert-dialog.
 */
public class AlertDialog {

  /**
   * Button ids for setHighlight; only BTN_POSITIVE and BTN_NEGATIVE have an effect there.
   */
  public static final int BTN_NEGATIVE = 1;
  public static final int BTN_NEUTRAL = 2;
  public static final int BTN_POSITIVE = 0;
  private static final String TAG = "GuGuAlertDialog";
  private Context mContext;
  private android.app.AlertDialog mDialog;

  private Button mNegativeButton;
  private Button mNeutralButton;
  private Button mPositiveButton;
  private TextView mTitle;
  private TextView mMessage;
  private RelativeLayout mView;

  public AlertDialog(Context context) {
    mContext = context;
    // Created empty; its window gets mView only in show().
    mDialog = new android.app.AlertDialog.Builder(context).create();
    mView =
        (RelativeLayout) LayoutInflater.from(context)
            .inflate(R.layout.gugu_dialog_layout, null);
    mTitle = (TextView) mView.findViewById(R.id.title);
    mMessage = (TextView) mView.findViewById(R.id.message);
    // The left button is the positive one and the right button the negative one, matching
    // setLeftButton and setRightButton.
    mPositiveButton = (Button) mView.findViewById(R.id.leftBtn);
    mNegativeButton = (Button) mView.findViewById(R.id.rightBtn);
    mNeutralButton = (Button) mView.findViewById(R.id.centerBtn);
  }

  public void dismiss() {
    mDialog.dismiss();
  }

  public void setCanceledOnTouchOutside(boolean cancel) {
    mDialog.setCanceledOnTouchOutside(cancel);
  }

  /**
   * Makes the chosen button's text bold through the fake-bold paint flag. BTN_NEUTRAL and any
   * other value leave paint null and change nothing, and the bold is never undone.
   */
  public void setHighlight(int type) {
    TextPaint paint = null;
    switch (type) {
      case BTN_POSITIVE:
        paint = mPositiveButton.getPaint();
        break;
      case BTN_NEGATIVE:
        paint = mNegativeButton.getPaint();
        break;
    }
    if (paint != null) {
      paint.setFakeBoldText(true);
    }
  }

  public AlertDialog setMessage(int resId) {
    return setMessage(mContext.getString(resId));
  }

  public AlertDialog setMessage(CharSequence message) {
    // An empty or null message leaves the message view untouched, so it keeps whatever visibility
    // and text it had.
    if (!TextUtils.isEmpty(message)) {
      mMessage.setVisibility(View.VISIBLE);
      mMessage.setText(message);
    }
    return this;
  }

  public void setNegativeButton(int textId, View.OnClickListener l) {
    setNegativeButton(mContext.getString(textId), l);
  }

  /**
   * Unlike setRightButton, a tap here only runs the listener, and closing the dialog is up to it.
   * Both setters share the same button, so the listener from the later call wins.
   */
  public void setNegativeButton(CharSequence text, View.OnClickListener l) {
    mNegativeButton.setText(text);
    mNegativeButton.setOnClickListener(l);
    mNegativeButton.setVisibility(View.VISIBLE);
  }

  public void setNeutralButton(int textId, View.OnClickListener l) {
    setNeutralButton(mContext.getString(textId), l);
  }

  public void setNeutralButton(CharSequence text, View.OnClickListener l) {
    mNeutralButton.setText(text);
    mNeutralButton.setOnClickListener(l);
    mNeutralButton.setVisibility(View.VISIBLE);
  }

  public void setPositiveButton(int textId, View.OnClickListener l) {
    setPositiveButton(mContext.getString(textId), l);
  }

  public void setPositiveButton(CharSequence text, View.OnClickListener l) {
    mPositiveButton.setText(text);
    mPositiveButton.setOnClickListener(l);
    mPositiveButton.setVisibility(View.VISIBLE);
  }

  public void setTitle(int resId) {
    setTitle(mContext.getString(resId));
  }

  public void setTitle(CharSequence title) {
    // Unlike setMessage, the title is made visible even when the text is empty or null.
    mTitle.setVisibility(View.VISIBLE);
    mTitle.setText(title);
  }

  public AlertDialog setDialogTitle(String title) {
    setTitle(title);
    return this;
  }

  public AlertDialog cancelable(boolean cancelable) {
    mDialog.setCancelable(cancelable);
    return this;
  }

  public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
    mDialog.setOnKeyListener(listener);
  }

  /** The left button is the positive one. */
  public AlertDialog setLeftButton(String text, OnClickListener l) {
    return setButton(mPositiveButton, text, false, l);
  }

  public AlertDialog setLeftButton(int textId, OnClickListener l) {
    return setLeftButton(mContext.getString(textId), l);
  }

  /** The right button is the negative one. */
  public AlertDialog setRightButton(String text, OnClickListener l) {
    return setButton(mNegativeButton, text, false, l);
  }

  public AlertDialog setCenterButton(String text, OnClickListener l) {
    return setCenterButton(text, false, l);
  }

  /** The left button, its text in the given colour. */
  public AlertDialog setLeftButton(String text, int color, OnClickListener l) {
    // The colour is set before the text and listener, and it stays on the button for later calls.
    mPositiveButton.setTextColor(color);
    return setLeftButton(text, l);
  }

  public AlertDialog setRightButton(String text, int color, OnClickListener l) {
    mNegativeButton.setTextColor(color);
    return setRightButton(text, l);
  }

  /** A left button that only closes the dialog. */
  public AlertDialog setLeftButton(int textId) {
    return setLeftButton(mContext.getString(textId), null);
  }

  /** A centre button that only closes the dialog. */
  public AlertDialog setCenterButton(int textId) {
    return setCenterButton(mContext.getString(textId), null);
  }

  public AlertDialog setRightButton(int textId, OnClickListener l) {
    return setRightButton(mContext.getString(textId), l);
  }

  /** keepShowing leaves the dialog up after a tap, as a forced choice needs. */
  public AlertDialog setCenterButton(String text, boolean keepShowing, OnClickListener l) {
    return setButton(mNeutralButton, text, keepShowing, l);
  }

  /**
   * The chained buttons close the dialog on a tap (unless keepShowing) and then run their
   * listener, if any.
   */
  private AlertDialog setButton(Button button, CharSequence text, final boolean keepShowing, final OnClickListener l) {
    button.setText(text);
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dismissing comes before the listener, so the listener runs with the dialog already
        // closed. With keepShowing the dialog stays up and only the listener acts.
        if (!keepShowing) {
          dismiss();
        }
        if (l != null) {
          l.onClick(view);
        }
      }
    });
    return this;
  }

  public void show() {
    // The window's content is replaced only after show(), once the dialog has built its own
    // layout, so mView is what ends up displayed.
    mDialog.show();
    mDialog.getWindow().setContentView(mView);

    Window window = mDialog.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // Only the width is changed here; the window's other attributes keep their values.
    params.width = CommonUtils.dp2px(mContext, 300.0f);
    window.setAttributes(params);
  }

  /** A button action of the chained setters. */
  public interface OnClickListener {
    void onClick(View view);
  }
}
