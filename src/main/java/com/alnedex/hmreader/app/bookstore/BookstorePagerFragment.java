/*
 * Hosts the bookstore channel tabs and an optional promotional cover. initViews requests the
 * activity info and the channel list. showChannels installs a ChannelPagerAdapter that fills
 * fragments, then wires the tabs and a page-change listener. onTouch is set on every channel page
 * and decides whether the pager, pull-to-refresh or a horizontal scroll area in the current page
 * gets the gesture. showCover loads the cover image at most once, and CoverImageListener then
 * shows the activity dialog at once or leaves it in pendingAction for runPendingAction to run.
 */
package com.alnedex.hmreader.app.bookstore;

import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.util.log.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Channel;
import com.alnedex.hmreader.app.bookstore.presenter.ChannelLoader;
import com.alnedex.hmreader.app.bookstore.view.BookstoreDataView;
import com.alnedex.hmreader.app.channel.ChannelsView;
import com.alnedex.hmreader.app.mine.presenter.ActivityInfoPresenter;
import com.alnedex.hmreader.app.mine.view.ActivityInfoView;
import com.alnedex.hmreader.app.search.controller.SearchBaseActivity;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.base.BrowserFragment;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.base.PlayControl;
import com.alnedex.hmreader.common.util.EventLogger;
import com.alnedex.hmreader.common.util.StatLogger;

import java.util.ArrayList;
import java.util.List;

public class BookstorePagerFragment extends BaseFragment implements View.OnTouchListener, ChannelsView, BookstoreDataView, ActivityInfoView, PlayControl {

    TabLayout tabLayout;

    ViewPager viewPager;

    Toolbar toolbar;

    SimpleDraweeView coverImage;

    List<Channel> channels;
    /**
     * Index into channels of the selected tab; it starts at 0, ChannelPageChangeListener updates
     * it, and page statistics names are built from it.
     */
    int currentIndex;
    /**
     * ChannelPagerAdapter puts each page here at its pager position as it creates it; a position
     * whose page is not created yet holds null. Readers index this list by the pager's current
     * item.
     */
    List<BrowserFragment> fragments = new ArrayList<>();

    /**
     * Set when showCover starts a load, so the cover is requested at most once per fragment
     * instance.
     */
    private boolean coverRequested;
    private OnChannelsLoadedListener channelsListener;

    /**
     * Dialog task left by CoverImageListener when the page was not visible; runPendingAction runs
     * and clears it.
     */
    Runnable pendingAction = null;

    private ActivityInfoPresenter presenter = new ActivityInfoPresenter(this);

    /**
     * Returns the binding subclass, because this class never looks up its own views.
     */
    public static BookstorePagerFragment newInstance() {
        return new BookstoreFragment();
    }

    void initViews() {
        // The loaders report back through this fragment's view interfaces, for example
        // showChannels and showCover.
        presenter.loadActivityInfo(2);
        new ChannelLoader(this).load();
        // Keeps up to three pages on each side of the current one alive, so their BrowserFragments
        // are not destroyed while swiping nearby.
        viewPager.setOffscreenPageLimit(3);
        setOnClickReloadListener(this);
    }

    void openSearch() {
        SearchBaseActivity.startSearchWithKey(getActivity(), "", null);
    }

    public void setChannelsListener(OnChannelsLoadedListener channelsListener) {
        this.channelsListener = channelsListener;
    }

    @Override
    public void refreshLoadingState() {
        // The loading view is shown only while a network is connected; without one it is hidden.
        if (IflyHelper.isConnectNetwork(getActivity())) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    @Override
    public void showChannels(List<Channel> channels) {
        // A null or empty list leaves the previous channels and the pager untouched.
        if (ListUtils.isEmpty(channels)) {
            Logging.d("TAG", "channels is empty");
            return;
        }
        this.channels = channels;
        // The catch covers currentIndex left over from an earlier, longer list. For example, index
        // 4 with a new list of 3 channels throws, the trace is printed and setup continues.
        try {
            EventLogger.startPage("PAGE_CHANNEL_" + this.channels.get(currentIndex).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a view the channels are still stored, but no adapter is installed and the
        // listener is not told.
        if (viewPager != null) {
            viewPager.setAdapter(new ChannelPagerAdapter(this, getChildFragmentManager(), channels));
            if (channelsListener != null) {
                channelsListener.onChannelsLoaded(channels);
            }
            // The tabs are wired after the adapter is set, so they are built from its page titles.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            viewPager.addOnPageChangeListener(new ChannelPageChangeListener(this));
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                StatLogger.logFunctionPath(((BaseActivity) activity).getFunctionPath());
            }
        }
    }

    @Override
    public void showLoadingError(IflyException e) {
        showLoadingErrorView();
    }

    @Override
    public void hideLoading() {
        hideLoadingView();
    }

    @Override
    public void loadChannels() {
        new ChannelLoader(this).load();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every other created page is first reset so its refresh layout is enabled and its
        // intercept flag cleared; only the current page is then tested against the touch point.
        int currentItem = viewPager.getCurrentItem();
        BrowserFragment currentFragment = ListUtils.getItem(fragments, currentItem);
        if (currentFragment != null) {
            for (int i = 0; i < fragments.size(); i++) {
                if (i != currentItem && fragments.get(i) != null) {
                    BrowserFragment fragment = fragments.get(i);
                    SwipeRefreshLayout swipeRefreshLayout = fragment
                            .getSwipeRefreshLayout();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout
                                .requestDisallowInterceptTouchEvent(false);
                        fragment.setEventInterceptByViewPager(false);
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
            SwipeRefreshLayout swipeRefreshLayout = currentFragment
                    .getSwipeRefreshLayout();
            float y = event.getY();
            int scrollY = v.getScrollY();
            // Adding the scroll offset turns the on-screen y into a content position. For example,
            // a touch at 100 px with scrollY 300 gives 400 px, which is converted to dp for the
            // hit test.
            y += scrollY;
            int positionInPx = CommonUtils.px2dp(getContext(), y);
            // 触摸点在页面的横向滑动区域内时，禁止 ViewPager 和下拉刷新拦截事件
            boolean positionInHorizontalScrollRect = currentFragment.isPositionInHorizontalScrollRect(0.0F, positionInPx);
            // Outside a horizontal area the pager and refresh layout may intercept again. If the
            // pager held the previous gesture, the refresh layout is handed the ACTION_DOWN itself
            // so it sees the start of the new gesture.
            if (!positionInHorizontalScrollRect) {
                viewPager.requestDisallowInterceptTouchEvent(false);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                    swipeRefreshLayout.setEnabled(true);
                    if (currentFragment.isEventInterceptByViewPager()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            swipeRefreshLayout.onInterceptTouchEvent(event);
                        }
                    }
                    currentFragment.setEventInterceptByViewPager(false);
                }
            } else {
                // Inside a horizontal area neither parent may intercept. Any refresh in progress
                // is stopped and refresh disabled, and the flag tells the next outside touch to
                // restore them.
                viewPager.requestDisallowInterceptTouchEvent(true);
                currentFragment.setEventInterceptByViewPager(true);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
        // Returning false never consumes the event, so the page still handles it.
        return false;
    }

    @Override
    protected String getStatisticsPageName() {
        // Before channels arrive the base name is used; afterwards the name matches the one passed
        // to EventLogger for the selected channel.
        if (channels == null) {
            return super.getStatisticsPageName();
        }
        return "PAGE_CHANNEL_" + channels.get(currentIndex).getId();
    }

    @Override
    public void reloadActivity() {
        if (presenter != null) {
            presenter.loadActivityInfo(2);
        }
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void showCover(ActivityInfo info) {
        // If any condition fails nothing happens, and because coverRequested stays false a later
        // call can try again.
        if (info != null && !coverRequested && IflyHelper.isConnectNetwork(HMApp.getApp()) && isVisible()) {
            // The flag and markActivityShown are set before the image loads, so a failed load is
            // not retried.
            coverRequested = true;
            presenter.markActivityShown(info);
            AbstractDraweeController controller;
            CoverImageListener listener = new CoverImageListener(this, info);
            // With an empty picture URL no controller is set, so CoverImageListener never fires
            // and no dialog appears.
            if (!StringUtils.isEmpty(info.getPicUrl())) {
                Uri uri;
                // URLs starting with "http", which includes https, are used as given; any other
                // value is resolved through absolutePicUrl.
                if (info.getPicUrl().startsWith("http")) {
                    uri = Uri.parse(info.getPicUrl());
                } else {
                    uri = Uri.parse(info.absolutePicUrl());
                }
                controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener).setUri(uri).build();
                coverImage.setController(controller);
            }
        }
    }

    @Override
    public void runPendingAction() {
        super.runPendingAction();
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
            // Hiding the cover after the deferred dialog runs matches the immediate path in
            // CoverImageListener.
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityInfoError(IflyException e) {

    }

    @Override
    public void onInfoDismissed() {

    }

    @Override
    public void onPlayButtonClick() {
        startPlay(R.drawable.audio_animation_other);
    }

    @Override
    protected String getStatisticsSubPageName() {
        int currentItem = viewPager.getCurrentItem();
        // fragments holds only the pages created so far (null where a page was restored or is not
        // created yet), so the index is bounds-checked. Out of range or null returns null.
        if (currentItem >= 0 && !ListUtils.isEmpty(fragments) && currentItem <= fragments.size() - 1
                && fragments.get(currentItem) != null) {
            // Reads the same index that was bounds-checked above.
            return fragments.get(viewPager.getCurrentItem()).getStatisticsSubPageName();
        }
        return null;
    }

    /**
     * Called from showChannels only after the adapter is installed, and only when the view exists.
     */
    public interface OnChannelsLoadedListener {

        void onChannelsLoaded(List<Channel> channels);

    }

}
