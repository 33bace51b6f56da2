package com.alnedex.hmreader.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.bean.TabInfo;
import com.alnedex.hmreader.app.bookstore.BookstorePagerFragment;
import com.alnedex.hmreader.app.common.b.ConfigPresenter;
import com.alnedex.hmreader.app.common.b.TabPresenter;
import com.alnedex.hmreader.app.common.c.ConfigListener;
import com.alnedex.hmreader.app.common.c.TabListListener;
import com.alnedex.hmreader.app.shelf.ShelfPage;
import com.alnedex.hmreader.app.shelf.ui.ShelfFragment;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.base.PlayControl;
import com.alnedex.hmreader.common.base.ShelfRefreshState;
import com.alnedex.hmreader.common.util.DialogHelper;
import com.iflytek.lab.exception.IflyException;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen. It loads the server's config, then its tab list, and shows one page per tab
 * that it has a page for, switching by hiding and showing them. Each page is added under its
 * tab's id, so that when Android recreates the screen (a rotation) the pages it restores are
 * reused, and the shown tab stays. Back leaves the shelf's edit mode; else twice in a row exits.
 * The shelf refreshes on the reader's broadcast and, when the screen comes back, on
 * ShelfRefreshState. A page that plays (PlayControl) has the play button beside the tabs.
 */
public class MainActivity extends BaseActivity implements ConfigListener, TabListListener, View.OnClickListener,
        ShelfFragment.ShelfActionListener {

    public static final String ACTION_REFRESH_SHELF = "com.iflytek.ggread.action_REFRESH_SHELF";
    private static final String KEY_TAB = "main_tab";

    private LinearLayout tabBar;
    private View tabsFailedView;
    private View playButton;
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> pageTags = new ArrayList<>();
    private int currentTab = -1;
    private int savedTab;

    private final BroadcastReceiver shelfRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshShelf();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hm_activity_main);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        tabsFailedView = findViewById(R.id.main_tabs_failed);
        tabsFailedView.setOnClickListener(this);
        playButton = findViewById(R.id.main_play_button);
        playButton.setOnClickListener(this);
        savedTab = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_TAB);
        LocalBroadcastManager.getInstance(this).registerReceiver(shelfRefreshReceiver, new IntentFilter(ACTION_REFRESH_SHELF));
        new ConfigPresenter(this).loadConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ShelfRefreshState.needRefresh) {
            refreshShelf();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, Math.max(currentTab, 0));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shelfRefreshReceiver);
        super.onDestroy();
    }

    private void refreshShelf() {
        ShelfRefreshState.needRefresh = false;
        for (Fragment page : pages) {
            if (page instanceof ShelfPage) {
                ((ShelfPage) page).refreshShelf();
            }
        }
    }

    @Override
    public void onConfigStart() {
    }

    @Override
    public void onConfigLoaded(ConfigInfo configInfo) {
    }

    @Override
    public void onConfigFailed(IflyException exception) {
    }

    /** The tabs load once the config is in, or has failed for good. */
    @Override
    public void onConfigFinish() {
        new TabPresenter(this).loadTabs();
    }

    @Override
    public void onTabsStart() {
        tabsFailedView.setVisibility(View.GONE);
    }

    @Override
    public void onTabsLoaded(ArrayList<TabInfo> tabInfos) {
        if (isDestroyed()) {
            // The list came after the screen was left: no pages to show.
            return;
        }
        for (TabInfo tab : tabInfos) {
            Fragment page = getSupportFragmentManager().findFragmentByTag(tab.getId());
            if (page == null) {
                page = newPage(tab);
            }
            if (page instanceof ShelfFragment) {
                ((ShelfFragment) page).setActionListener(this);
            }
            if (page != null) {
                TextView label = new TextView(this);
                label.setText(tab.getName());
                label.setGravity(Gravity.CENTER);
                label.setTextColor(getResources().getColorStateList(R.color.hm_tab_text));
                label.setTag(pages.size());
                label.setOnClickListener(this);
                tabBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                pages.add(page);
                pageTags.add(tab.getId());
            }
        }
        if (!pages.isEmpty()) {
            showTab(Math.min(savedTab, pages.size() - 1));
        }
    }

    @Override
    public void onTabsFailed() {
        tabsFailedView.setVisibility(View.VISIBLE);
    }

    /** The page of a tab, by its id; null for a tab whose page the app does not have. */
    private Fragment newPage(TabInfo tab) {
        if ("bookstore".equals(tab.getId())) {
            return BookstorePagerFragment.newInstance();
        }
        if ("shelf".equals(tab.getId())) {
            return ShelfFragment.newInstance();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view == tabsFailedView) {
            new TabPresenter(this).loadTabs();
        } else if (view == playButton) {
            ((PlayControl) pages.get(currentTab)).onPlayButtonClick();
        } else {
            showTab((Integer) view.getTag());
        }
    }

    /** The add-book tile of the shelf: to the bookstore. */
    @Override
    public void onEmptyClick() {
        int bookstore = pageTags.indexOf("bookstore");
        if (bookstore >= 0) {
            showTab(bookstore);
        }
    }

    /**
     * Hides the other pages (restored ones too) and shows the tab's, which then runs what it put
     * off while hidden.
     */
    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment page = pages.get(index);
        for (Fragment other : pages) {
            if (other != page && other.isAdded()) {
                transaction.hide(other);
            }
        }
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.main_content, page, pageTags.get(index));
        }
        transaction.commitNow();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        currentTab = index;
        playButton.setVisibility(page instanceof PlayControl ? View.VISIBLE : View.GONE);
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).runPendingAction();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment page = currentTab >= 0 ? pages.get(currentTab) : null;
            if (page instanceof ShelfPage && tabBar.getVisibility() != View.VISIBLE) {
                ((ShelfPage) page).resetEditMode();
                return true;
            }
            DialogHelper.handleBackPress(keyCode, event, null, this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
