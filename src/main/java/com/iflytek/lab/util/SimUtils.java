/*
 * Classifies the device's carrier by the prefix of the SIM's subscriber id and reports whether the
 * SIM is ready. getCarrierType does the lookup, and both name methods and each isX helper call it.
 * Each call therefore reads the subscriber id again from the telephony service instead of caching
 * it.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * sim utility
 */
public class SimUtils {

  /**
   * Type codes returned by getCarrierType; 0 means no id was available or its prefix matched none
   * of the lists.
   */
  private static final int CHINA_MOBILE = 1;
  private static final int CHINA_TELECOM = 3;
  private static final int CHINA_UNICOM = 2;
  private static final int UNKNOWN = 0;

  /**
   * get the Chinese name of current carrier.
   *
   * @param context
   *          context
   * @return the string represent carrier name
   */
  public static String getCarrierChineseName(Context context) {
    // Starts from the unknown label, so UNKNOWN and any unexpected type both fall through and
    // return it.
    String name = "未知";
    switch (getCarrierType(context)) {
      case CHINA_MOBILE:
        name = "中国移动";
        break;
      case CHINA_UNICOM:
        name = "中国联通";
        break;
      case CHINA_TELECOM:
        name = "中国电信";
        break;
      case UNKNOWN:
      default:
        break;
    }
    return name;
  }

  /**
   * return current operator name
   */
  public static String getCarrierName(Context context) {
    String name = "unknown";
    switch (getCarrierType(context)) {
      case CHINA_MOBILE:
        name = "mobile";
        break;
      case CHINA_UNICOM:
        name = "unicom";
        break;
      case CHINA_TELECOM:
        name = "telecom";
        break;
      case UNKNOWN:
      default:
        break;
    }
    return name;
  }

  /**
   * get the type of current carrier.
   *
   * @return `UNKNOWN` if no carrier found,
   *
   *         one of `CHINA_MOBILE`, `CHINA_UNICOM`, `CHINA_TELECOM`
   */
  public static int getCarrierType(Context context) {
    String imsi = getImsi(context);
    // A null id from the telephony service yields UNKNOWN without any prefix test.
    if (imsi != null) {
      // The prefix lists do not overlap, so the order of the three tests does not change the
      // result. An id beginning 46001, for instance, fails the first list and matches the second.
      if (imsi.startsWith("46000") // 中国移动
          || imsi.startsWith("46002")
          || imsi.startsWith("46007")) {
        return CHINA_MOBILE;
      }
      if (imsi.startsWith("46001") || // 中国联通
          imsi.startsWith("46006")) {
        return CHINA_UNICOM;
      }
      if (imsi.startsWith("46003") || // 中国电信
          imsi.startsWith("46005")) {
        return CHINA_TELECOM;
      }
    }
    return UNKNOWN;
  }

  /**
   * get imsi
   */
  public static String getImsi(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Returns whatever the telephony manager reports, which may be null; getCarrierType handles
    // that case.
    return manager.getSubscriberId();
  }

  public static boolean isChinaMobile(Context context) {
    return getCarrierType(context) == CHINA_MOBILE;
  }

  /**
   * // 中国电信
   */
  public static boolean isChinaTelecom(Context context) {
    return getCarrierType(context) == CHINA_TELECOM;
  }

  /**
   * check if current main carrier is china unicom.
   */
  public static boolean isChinaUnicom(Context context) {
    return getCarrierType(context) == CHINA_UNICOM;
  }

  /**
   * check if sim if ready
   *
   * @return true if ready else false
   */
  public static boolean isSimReady(Context context) {
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // A missing telephony service counts as not ready.
    if (telephonyManager != null) {
      int simState = telephonyManager.getSimState();
      // Only SIM_STATE_READY gives true; absent, network-locked, PIN- or PUK-blocked, unknown and
      // any other state all give false.
      switch (simState) {
        case TelephonyManager.SIM_STATE_ABSENT:
          return false;
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
          return false;
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
          return false;
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
          return false;
        case TelephonyManager.SIM_STATE_READY:
          return true;
        case TelephonyManager.SIM_STATE_UNKNOWN:
          return false;
        default:
          return false;
      }
    }
    return false;
  }

}
