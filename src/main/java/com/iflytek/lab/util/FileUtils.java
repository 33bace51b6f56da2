package com.iflytek.lab.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * The device's storage.
 */
public class FileUtils {

  /** The room that downloads need on the external storage. */
  private static final long REQUIRED_BYTES = 50L * 1024 * 1024;

  /** Whether the external storage is mounted and has the room that downloads need. */
  public static boolean hasEnoughStorageSpace() {
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      return false;
    }
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    return stat.getAvailableBytes() >= REQUIRED_BYTES;
  }
}
