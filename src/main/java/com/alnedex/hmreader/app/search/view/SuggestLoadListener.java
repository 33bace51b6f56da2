/*
 * Callbacks through which SuggestLoader reports the result of each suggestion request.
 */
package com.alnedex.hmreader.app.search.view;

import com.alnedex.hmreader.app.search.bean.SuggestInfo;

import java.util.List;

public interface SuggestLoadListener {

    /**
     * SuggestLoader calls this only with a non-empty list.
     */
    void onSuggestionsLoaded(List<SuggestInfo> suggestInfos);

    void onSuggestionsEmpty();

    void onSuggestionsFailed();
}
