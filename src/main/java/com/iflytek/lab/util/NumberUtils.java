package com.iflytek.lab.util;

public class NumberUtils {

  /** The number text stands for, or fallback when it is null or not a whole number. */
  public static int parseInt(String text, int fallback) {
    try {
      return Integer.parseInt(text.trim());
    } catch (Exception e) {
      return fallback;
    }
  }

  /** The number text stands for, or fallback when it is null or not a number. */
  public static float parseFloat(String text, float fallback) {
    try {
      return Float.parseFloat(text.trim());
    } catch (Exception e) {
      return fallback;
    }
  }

  /** Whether the value is one of the values. */
  public static boolean isIn(int value, int... values) {
    for (int each : values) {
      if (each == value) {
        return true;
      }
    }
    return false;
  }
}
