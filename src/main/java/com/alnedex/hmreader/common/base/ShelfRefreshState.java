package com.alnedex.hmreader.common.base;

/**
 * Set when the shelf's books changed behind it (the reader sets it as it leaves); the main screen
 * refreshes the shelf when it comes back and clears it.
 */
public class ShelfRefreshState {

    public static boolean needRefresh;
}
