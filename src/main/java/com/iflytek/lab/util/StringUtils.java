package com.iflytek.lab.util;

public class StringUtils {

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /** Empty, or only white space. */
  public static boolean isBlank(String text) {
    return text == null || text.trim().length() == 0;
  }
}
