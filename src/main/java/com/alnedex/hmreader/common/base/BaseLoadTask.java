/*
 * Turns a request's callback into LoadListener stages: createCallback builds an ActionCallback
 * that reports the start, sorts each response into empty or success, and passes on a failure's
 * message only.
 */
package com.alnedex.hmreader.common.base;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * A request for a list whose stages go to a LoadListener.
 */
public class BaseLoadTask<T> {

    protected final LoadListener<T> loadListener;

    public BaseLoadTask(LoadListener<T> loadListener) {
        this.loadListener = loadListener;
    }

    protected ActionCallback<List<T>> createCallback() {
        return new ActionCallback<List<T>>() {
            @Override
            public void onStart() {
                loadListener.onLoadStart();
            }

            @Override
            public void onResponse(List<T> items) {
                // A null list counts as empty, so onLoadSuccess only gets a list with at least one
                // item.
                if (items == null || items.isEmpty()) {
                    loadListener.onLoadEmpty();
                } else {
                    loadListener.onLoadSuccess(items);
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                // The exception itself does not reach the listener, and its message may be null.
                loadListener.onLoadFailed(exception.getMessage());
            }
        };
    }
}
