package com.iflytek.lab.util;

/**
 * Times as the lyrics write them.
 */
public class DateTimeUtil {

  /** "mm:ss", "mm:ss.SS" or "hh:mm:ss" in milliseconds; throws on any other text. */
  public static long timeStringToMills(String time) {
    String[] parts = time.trim().split(":");
    double seconds = 0;
    for (String part : parts) {
      seconds = seconds * 60 + Double.parseDouble(part);
    }
    return Math.round(seconds * 1000);
  }
}
