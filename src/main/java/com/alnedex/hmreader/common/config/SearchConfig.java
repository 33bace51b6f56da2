package com.alnedex.hmreader.common.config;

/**
 * The search screen's settings.
 */
public class SearchConfig {

    /** Whether the results come in two tabs, books and articles; with one, books alone. */
    private static final boolean TAB_ENABLED = true;

    public static boolean isTabEnabled() {
        return TAB_ENABLED;
    }
}
