package com.alnedex.hmreader.common.base;

import java.util.List;

/**
 * The stages of loading a list through a BaseLoadTask, all on the UI thread: onLoadStart, then one
 * of the others.
 */
public interface LoadListener<T> {

    void onLoadStart();

    void onLoadSuccess(List<T> items);

    /** The list came back empty. */
    void onLoadEmpty();

    void onLoadFailed(String message);
}
