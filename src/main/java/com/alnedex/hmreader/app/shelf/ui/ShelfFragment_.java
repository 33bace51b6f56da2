/*
 * Completes ShelfFragment with its layout, view binding and click handling. During the base
 * onCreate, this class registers itself with its own notifier. After the view is created,
 * onViewCreated fires that notifier. onViewChanged then fills the view fields from fragment_shelf,
 * wires four buttons to onClick and finally calls initViews.
 */
package com.alnedex.hmreader.app.shelf.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.widget.GridViewWithHeaderAndFooter;
import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the shelf's views by id (fragment_shelf) and its buttons: search, and in edit mode done,
 * select all and delete. It calls initViews once the views exist.
 */
public final class ShelfFragment_ extends ShelfFragment implements HasViews, OnViewChangedListener, View.OnClickListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so the registration
        // below applies only to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups search only the fragment's own content view, so they return null before
        // onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class takes priority. fragment_shelf is inflated only when
        // the base class returns none, with attachToRoot false because the fragment adds the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shelf, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields stay: books that load after this fill the old grid harmlessly.
        super.onDestroyView();
        // Clearing the reference makes later findViewById calls return null instead of reaching
        // the destroyed hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call, made after super.onViewCreated, is what triggers onViewChanged and therefore
        // the field binding.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bookGrid = (GridViewWithHeaderAndFooter) hasViews.findViewById(R.id.book_grid);
        editModeHint = (TextView) hasViews.findViewById(R.id.edit_mode_hint);
        topLeftIcon = (ImageView) hasViews.findViewById(R.id.top_left_icon);
        topRightIcon = (ImageView) hasViews.findViewById(R.id.top_right_icon);
        headerLayout = (LinearLayout) hasViews.findViewById(R.id.header_layout);
        activityImage = (SimpleDraweeView) hasViews.findViewById(R.id.activity_image);
        editTitle = (TextView) hasViews.findViewById(R.id.edit_title);
        deleteSelectedText = (TextView) hasViews.findViewById(R.id.delete_selected);
        editBottomBar = (LinearLayout) hasViews.findViewById(R.id.edit_bottom_bar);
        nestedScrollView = (NestedScrollView) hasViews.findViewById(R.id.nested_scroll);
        appBarLayout = (AppBarLayout) hasViews.findViewById(R.id.app_bar);
        // These four ids share one listener, and onClick tells them apart by id.
        for (int id : new int[]{R.id.top_right_icon, R.id.edit_title, R.id.select_all, R.id.delete_selected}) {
            hasViews.findViewById(id).setOnClickListener(this);
        }
        // initViews runs last, so every field above is already assigned when it starts.
        initViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_right_icon) {
            openSearch();
        } else if (id == R.id.edit_title) {
            resetEditMode();
        } else if (id == R.id.select_all) {
            selectAllItems();
        } else {
            // Of the four wired buttons, only delete_selected reaches this branch, which opens the
            // delete confirmation.
            showDeleteConfirm();
        }
    }
}
