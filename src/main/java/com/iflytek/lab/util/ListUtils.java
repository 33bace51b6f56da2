package com.iflytek.lab.util;

import java.util.Collection;
import java.util.List;

public class ListUtils {

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /** The item at index, or null when the list is null or the index is out of range. */
  public static <T> T getItem(List<T> list, int index) {
    return list == null || index < 0 || index >= list.size() ? null : list.get(index);
  }

  public static int size(Collection<?> collection) {
    return collection == null ? 0 : collection.size();
  }

  public static boolean isNotEmpty(Collection<?> collection) {
    return !isEmpty(collection);
  }

  /** The first item the matcher accepts, or null. */
  public static <T> T get(List<T> list, Matcher<? super T> matcher) {
    if (list != null) {
      for (T item : list) {
        if (matcher.matches(item)) {
          return item;
        }
      }
    }
    return null;
  }

  /** A test of one item of a list. */
  public interface Matcher<T> {
    boolean matches(T item);
  }

  public static boolean hasNull(Object... objects) {
    for (Object object : objects) {
      if (object == null) {
        return true;
      }
    }
    return false;
  }
}
