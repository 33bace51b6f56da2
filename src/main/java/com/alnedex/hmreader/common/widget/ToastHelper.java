/*
 * Shows a short-lived toast message in one call; the two-argument show uses Toast.LENGTH_SHORT,
 * the three-argument one takes the duration.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** duration: Toast.LENGTH_SHORT or LENGTH_LONG. */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
