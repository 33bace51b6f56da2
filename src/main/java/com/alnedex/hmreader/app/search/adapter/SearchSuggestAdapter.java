/*
 * Fills each suggestion row with its keyword, the typed key coloured through
 * SearchResultAdapter.highlight, and on a tap posts that keyword to the handler so the screen can
 * act on it.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.search.bean.SuggestInfo;
import com.alnedex.hmreader.common.adapter.CommonAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;

import java.util.List;

/**
 * The server's suggestions, the typed key marked in each. A tap sends the handler message 1 with
 * the keyword.
 */
public class SearchSuggestAdapter extends CommonAdapter<SuggestInfo> {

    /**
     * The key marked in every row is fixed for the adapter's life, so marking a new key needs a
     * new adapter.
     */
    private final String key;
    private final Handler handler;

    public SearchSuggestAdapter(Context context, List<SuggestInfo> suggestions, int layoutId, String key, Handler handler) {
        super(context, suggestions, layoutId);
        this.key = key;
        this.handler = handler;
    }

    @Override
    public void convert(ViewHolder holder, final SuggestInfo suggestion, int position) {
        TextView keyword = (TextView) holder.getView(R.id.search_suggest_keyword);
        keyword.setText(SearchResultAdapter.highlight(context, suggestion.getKeyword(), key));
        keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage binds the message to this handler, so sendToTarget delivers it on
                // the handler's own thread with the keyword as its object.
                handler.obtainMessage(1, suggestion.getKeyword()).sendToTarget();
            }
        });
    }
}
