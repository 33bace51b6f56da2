/*
 * Sends the typed key to the suggest URL and reports one of three outcomes to the
 * SuggestLoadListener: a list, none, or a failure. Each load is a separate queued request, and
 * nothing here cancels an earlier one.
 */
package com.alnedex.hmreader.app.search.presenter;

import com.alnedex.hmreader.app.search.bean.SuggestInfo;
import com.alnedex.hmreader.app.search.view.SuggestLoadListener;
import com.alnedex.hmreader.common.config.UrlConfig;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;

import java.util.List;

/**
 * Asks the server for keywords that suit what has been typed.
 */
public class SuggestLoader {

    private final SuggestLoadListener listener;

    public SuggestLoader(SuggestLoadListener listener) {
        this.listener = listener;
    }

    public void load(String key) {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(UrlConfig.getSuggestUrl()).addParams("key", key)
                .type(new TypeToken<List<SuggestInfo>>() {}.getType()).callback(new ActionCallback<List<SuggestInfo>>() {
                    @Override
                    public void onResponse(List<SuggestInfo> suggestions) {
                        // A null body and an empty list both count as no suggestions, so
                        // onSuggestionsLoaded always gets at least one item.
                        if (suggestions == null || suggestions.isEmpty()) {
                            listener.onSuggestionsEmpty();
                        } else {
                            listener.onSuggestionsLoaded(suggestions);
                        }
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        // The exception is dropped; the listener learns only that the request
                        // failed.
                        listener.onSuggestionsFailed();
                    }
                }));
    }
}
