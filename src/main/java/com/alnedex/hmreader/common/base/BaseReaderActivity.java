package com.alnedex.hmreader.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.widget.ToastHelper;

/**
 * The reader screens: their toasts, their loading view (id loading_view), the page they were
 * opened from (the intent's "from") for the stats, and the calls that the player makes on them.
 */
public class BaseReaderActivity extends BaseActivity {

    protected Context activityContext;

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlayerService.ACTION_PAY.equals(intent.getAction())) {
                onPayChapterRequired((Book) intent.getParcelableExtra("book"), (TextChapter) intent.getSerializableExtra("chapter"));
            } else {
                onPlayerStatusChanged(intent.getIntExtra("status", 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    public void showToast(String message) {
        ToastHelper.show(this, message);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }

    public void showToastById(int resId) {
        showToast(resId);
    }

    public void showErrorToast(Context context, String message) {
        ToastHelper.show(context, message);
    }

    public void dismissLoading() {
        View loading = findViewById(R.id.loading_view);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    /** Where the reader was opened from, e.g. "from_bookshelf"; the start of its stats trail. */
    protected String getSourcePageTrail() {
        String from = getIntent().getStringExtra("from");
        return from == null ? "" : from;
    }

    /** Whether the screen hears of the player's state and of the chapters it must buy, until it goes. */
    public void setPlayerObserving(boolean observing) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(playerReceiver);
        if (observing) {
            IntentFilter filter = new IntentFilter(PlayerService.ACTION_STATUS);
            filter.addAction(PlayerService.ACTION_PAY);
            manager.registerReceiver(playerReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        setPlayerObserving(false);
        super.onDestroy();
    }

    /** The player's state changed. */
    protected void onPlayerStatusChanged(int status) {
    }

    /** The player reached a chapter that must be bought. */
    protected void onPayChapterRequired(Book book, TextChapter chapter) {
    }

    /** The screen's page for the stats. */
    protected String getPageName() {
        return getClass().getSimpleName();
    }
}
