/*
 * Supplies the pager with one BrowserFragment per channel and titles each tab with the channel
 * title. Each created page is recorded at its position in the owner's fragments list. Touch
 * handling, sub-page statistics and load-on-settle all reach pages through that list.
 */
package com.alnedex.hmreader.app.bookstore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alnedex.hmreader.app.bean.Channel;
import com.alnedex.hmreader.common.base.BrowserFragment;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.util.List;

/**
 * 频道Tab 适配器
 */
class ChannelPagerAdapter extends FragmentPagerAdapter {

    final BookstorePagerFragment fragment;

    final List<Channel> channels;

    ChannelPagerAdapter(BookstorePagerFragment fragment, FragmentManager fm, List<Channel> channels) {
        super(fm);
        this.fragment = fragment;
        this.channels = channels;
    }

    /**
     * Builds a new BrowserFragment for the channel at position and records it at that position in
     * fragment.fragments.
     */
    @Override
    public Fragment getItem(int position) {
        Channel channel = channels.get(position);
        BrowserFragment browserFragment = BrowserFragment.newInstance(channel.getTitle(),
                AppConfigUtil.formatUrl(channel.getUrl()), channel.getId());
        // Only the first page loads its URL at once; later pages wait for
        // ChannelPageChangeListener to call startLoadUrl once scrolling settles on them.
        if (position > 0) {
            browserFragment.setLoadUrlImmediately(false);
        }
        // Routes the page's touches to the owner's onTouch for intercept handling.
        browserFragment.setOnTouchListener(fragment);
        // Pads with nulls so set cannot go out of range. For example, creating position 2 first on
        // an empty list adds three nulls and then fills index 2, leaving 0 and 1 null.
        while (fragment.fragments.size() <= position) {
            fragment.fragments.add(null);
        }
        fragment.fragments.set(position, browserFragment);
        return browserFragment;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).getTitle();
    }
}
