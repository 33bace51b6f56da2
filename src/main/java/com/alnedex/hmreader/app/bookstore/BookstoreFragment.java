/*
 * Binds the views of BookstorePagerFragment in the AndroidAnnotations style. onCreate registers
 * this fragment on its own notifier, and onCreateView inflates the bookstore layout. onViewCreated
 * then fires the notifier, which calls onViewChanged to look up the tabs, pager, toolbar, cover
 * image and search button before calling initViews. onDestroyView drops these references again.
 */
package com.alnedex.hmreader.app.bookstore;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookstoreFragment extends BookstorePagerFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in injectExtras_ land on it;
        // putting the previous one back afterwards leaves the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside that
        // window find nothing.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The bookstore layout is inflated only when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookstore, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references keeps views of a destroyed hierarchy from being held; the next
        // onViewChanged sets them again.
        contentView_ = null;
        tabLayout = null;
        viewPager = null;
        toolbar = null;
        coverImage = null;
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing only after super.onViewCreated means onViewChanged sees the finished view tree
        // through findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = (TabLayout) hasViews.findViewById(android.R.id.tabs);
        viewPager = (ViewPager) hasViews.findViewById(R.id.viewPager);
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        coverImage = (SimpleDraweeView) hasViews.findViewById(R.id.image);
        View view_search = hasViews.findViewById(R.id.search);
        // A layout without a search view simply gets no click handler.
        if (view_search != null) {
            view_search.setOnClickListener(new SearchClickListener(this));
        }
        // initViews uses viewPager, so it must run after the lookups above have set it.
        initViews();
    }

}
