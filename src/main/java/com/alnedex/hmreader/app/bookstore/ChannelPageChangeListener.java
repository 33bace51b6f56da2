/*
 * Keeps page statistics and page loading in step with the channel pager. On selection it ends the
 * event for the old channel, moves fragment.currentIndex, starts the event for the new channel and
 * logs the activity's function path. When scrolling settles it asks the current page to load its
 * URL. This pairs with the adapter turning off immediate loading for every page after the first.
 */
package com.alnedex.hmreader.app.bookstore;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BrowserFragment;
import com.alnedex.hmreader.common.util.EventLogger;
import com.alnedex.hmreader.common.util.StatLogger;

class ChannelPageChangeListener implements ViewPager.OnPageChangeListener {

    final BookstorePagerFragment fragment;

    ChannelPageChangeListener(BookstorePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The end event must use the old index, so it runs before currentIndex is overwritten.
        EventLogger.endPage("PAGE_CHANNEL_" + fragment.channels.get(fragment.currentIndex).getId());
        fragment.currentIndex = position;
        EventLogger.startPage("PAGE_CHANNEL_" + fragment.channels.get(fragment.currentIndex).getId());
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            StatLogger.logFunctionPath(((BaseActivity) activity).getFunctionPath());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                int currentItem = fragment.viewPager.getCurrentItem();
                // A page the adapter has not created yet returns null here and is skipped.
                BrowserFragment currentFragment = ListUtils.getItem(fragment.fragments, currentItem);
                if (currentFragment != null) {
                    currentFragment.startLoadUrl();
                }
                break;
        }
    }
}
