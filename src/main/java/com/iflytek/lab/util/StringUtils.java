package com.iflytek.lab.util;

public class StringUtils {

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /** Whether text equals one of the values (null matches a null value). */
  public static boolean isIn(String text, String... values) {
    for (String value : values) {
      if (text == null ? value == null : text.equals(value)) {
        return true;
      }
    }
    return false;
  }

  /** Empty, or only white space. */
  public static boolean isBlank(String text) {
    return text == null || text.trim().length() == 0;
  }
}
