package com.alnedex.hmreader.app.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.adapter.CommonAdapter;

import java.util.List;

/**
 * Rows found for a key, which each row marks in red. In state 1 (folded) only the first
 * FOLDED_COUNT rows show; in state 0, all of them.
 */
public abstract class SearchResultAdapter<T> extends CommonAdapter<T> {

    static final int FOLDED_COUNT = 3;

    final String key;
    private int state;

    SearchResultAdapter(Context context, List<T> dataList, int layoutId, String key) {
        super(context, dataList, layoutId);
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getCount() {
        return state == 1 ? Math.min(super.getCount(), FOLDED_COUNT) : super.getCount();
    }

    /** The text with each place where the key stands in red. */
    static CharSequence highlight(Context context, String text, String key) {
        if (text == null || TextUtils.isEmpty(key)) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        for (int at = text.indexOf(key); at >= 0; at = text.indexOf(key, at + key.length())) {
            marked.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.search_hot_red)), at, at + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return marked;
    }
}
