/*
 * Shows the text centred on a TextView whose background is the given drawable, in a dialog with no
 * title. The text uses the bar text colour at 28 sp. The dialog has no close control, so whoever
 * shows it must dismiss it.
 */
package com.alnedex.hmreader.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.alnedex.hmreader.R;

/**
 * A short notice: the text over a picture, closed by whoever shows it.
 */
public class CountdownDialog extends Dialog {

    public CountdownDialog(Context context, String text, int drawableRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView view = new TextView(context);
        view.setBackgroundResource(drawableRes);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.hm_bar_text));
        view.setTextSize(28);
        view.setText(text);
        setContentView(view);
    }
}
