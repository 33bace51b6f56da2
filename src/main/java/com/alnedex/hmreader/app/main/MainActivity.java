package com.alnedex.hmreader.app.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.util.DialogHelper;
import com.iflytek.lab.exception.IflyException;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen. It loads the server's config, then its tab list, and shows one page per tab
 * that it has a page for, switching by hiding and showing them. Back twice in a row exits.
 */
public class MainActivity extends BaseActivity implements ConfigListener, TabListListener, View.OnClickListener {

    private LinearLayout tabBar;
    private View tabsFailedView;
    private final List<Fragment> pages = new ArrayList<>();
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hm_activity_main);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        tabsFailedView = findViewById(R.id.main_tabs_failed);
        tabsFailedView.setOnClickListener(this);
        new ConfigPresenter(this).loadConfig();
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
        for (TabInfo tab : tabInfos) {
            Fragment page = newPage(tab);
            if (page != null) {
                TextView label = new TextView(this);
                label.setText(tab.getName());
                label.setGravity(Gravity.CENTER);
                label.setTextColor(getResources().getColorStateList(R.color.hm_tab_text));
                label.setTag(pages.size());
                label.setOnClickListener(this);
                tabBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                pages.add(page);
            }
        }
        if (!pages.isEmpty()) {
            showTab(0);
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
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view == tabsFailedView) {
            new TabPresenter(this).loadTabs();
        } else {
            showTab((Integer) view.getTag());
        }
    }

    /** Hides the shown page and shows the tab's, which then runs what it put off while hidden. */
    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(pages.get(currentTab));
        }
        Fragment page = pages.get(index);
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.main_content, page);
        }
        transaction.commitNow();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        currentTab = index;
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).runPendingAction();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.handleBackPress(keyCode, event, null, this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
