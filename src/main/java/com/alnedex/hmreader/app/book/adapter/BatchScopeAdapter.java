/*
 * Feeds a grid of purchase scopes. Each cell is a batch_grid_item TextView that shows either the
 * single-chapter label or a next-n-chapters label, with a discount line when the scope's discount
 * is below 1. One position is held as selected and drawn activated. setSelected changes it and
 * redraws.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ConfigInfo;

import java.util.List;

/**
 * The buy screen's scopes: this chapter, or the next n chapters with their discount; one is
 * selected (the first at the start).
 */
public class BatchScopeAdapter extends BaseAdapter {

    private final Context context;
    private final List<ConfigInfo.BatchOrderChapterScope> scopes;
    /**
     * Starts at 0, so the first scope counts as selected until setSelected is called;
     * getSelectedScope fails when the list is empty.
     */
    private int selected;

    public BatchScopeAdapter(Context context, List<ConfigInfo.BatchOrderChapterScope> scopes) {
        this.context = context;
        this.scopes = scopes;
    }

    @Override
    public int getCount() {
        return scopes.size();
    }

    @Override
    public Object getItem(int position) {
        return scopes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public ConfigInfo.BatchOrderChapterScope getSelectedScope() {
        return scopes.get(selected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : View.inflate(context, R.layout.batch_grid_item, null));
        ConfigInfo.BatchOrderChapterScope scope = scopes.get(position);
        String text = scope.count == 1 ? context.getString(R.string.scope_this_chapter) : context.getString(R.string.scope_next_chapters, scope.count);
        if (scope.discount < 1) {
            // A discount of 0.8 passes 8.0 to scope_discount; a discount of 1 or more adds no
            // line.
            text += "\n" + context.getString(R.string.scope_discount, scope.discount * 10);
        }
        view.setText(text);
        view.setActivated(position == selected);
        return view;
    }
}
