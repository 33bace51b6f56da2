package com.iflytek.lab.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file; the Application calls init first.
 */
public class PreferenceUtils {

  private static PreferenceUtils instance;

  private SharedPreferences preferences;

  public static synchronized PreferenceUtils getInstance() {
    if (instance == null) {
      instance = new PreferenceUtils();
    }
    return instance;
  }

  public void init(Context context) {
    preferences = context.getSharedPreferences(context.getPackageName() + ".preferences", Context.MODE_PRIVATE);
  }

  /** "" when the key was never set. */
  public String getString(String key) {
    return preferences.getString(key, "");
  }

  public void putString(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  /** false when the key was never set. */
  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean fallback) {
    return preferences.getBoolean(key, fallback);
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  /** 0 when the key was never set. */
  public int getInt(String key) {
    return preferences.getInt(key, 0);
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public void putLong(String key, long value) {
    preferences.edit().putLong(key, value).apply();
  }

  /** 0 when the key was never set. */
  public long getLong(String key) {
    return preferences.getLong(key, 0);
  }
}
