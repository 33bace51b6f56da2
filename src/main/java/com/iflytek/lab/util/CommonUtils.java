/*
 * Converts between dp and pixels by the display density, rounding to the nearest whole pixel, and
 * reads the screen width in pixels.
 */
package com.iflytek.lab.util;

import android.content.Context;

public class CommonUtils {

  public static int dp2px(Context context, float dp) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int px2dp(Context context, float px) {
    return Math.round(px / context.getResources().getDisplayMetrics().density);
  }
}
