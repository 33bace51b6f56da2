package com.alnedex.hmreader.common.config;

/**
 * The app's switches for its voices. The voices are the device's speech engine's own, so there
 * are no offline voice packages to fetch: an anchor is offline by its flag alone.
 */
public class AppConfig {

    public static boolean isOfflineUrlEnabled() {
        return false;
    }
}
