/*
 * Gets the anchor list for an AnchorsCallback, from the AnchorModel cache when allowed, else from
 * the server. A fresh non-empty list is stored in AnchorModel before the callback hears of it. An
 * empty answer becomes a failure, so this load never caches an empty list.
 */
package com.alnedex.hmreader.app.book.model;

import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.ListUtils;

import java.util.List;

/**
 * Loads the server's anchors into AnchorModel; those already loaded serve unless a reload is asked.
 */
public class AnchorListModel {

    public interface AnchorsCallback {
        void onAnchorsLoaded(List<Anchor> anchors);

        void onAnchorsFailed(IflyException e);
    }

    public void loadAnchors(final AnchorsCallback callback, boolean reload) {
        List<Anchor> loaded = AnchorModel.getInstance().getAnchors();
        // With reload false and a non-empty cache, the callback runs at once on the caller's
        // thread and no request is sent. Reload true always asks the server.
        if (!reload && ListUtils.isNotEmpty(loaded)) {
            callback.onAnchorsLoaded(loaded);
            return;
        }
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getAnchorListUrl())
                .type(new TypeToken<List<Anchor>>() {
                }.getType()).callback(new ActionCallback<List<Anchor>>() {
                    @Override
                    public void onResponse(List<Anchor> anchors) {
                        // An empty or missing list is routed through onFailure, so the caller has
                        // one failure path and the cached list stays as it was.
                        if (ListUtils.isEmpty(anchors)) {
                            onFailure(new IflyException("empty", "no anchors"));
                            return;
                        }
                        AnchorModel.getInstance().setAnchors(anchors);
                        callback.onAnchorsLoaded(anchors);
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        callback.onAnchorsFailed(exception);
                    }
                }));
    }
}
