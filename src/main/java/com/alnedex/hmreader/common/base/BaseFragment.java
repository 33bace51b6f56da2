package com.alnedex.hmreader.common.base;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.util.ListenPrefs;
import com.google.gson.Gson;
import com.alnedex.hmreader.app.bookstore.view.BookstoreDataView;
import com.alnedex.hmreader.common.util.EventLogger;
import com.alnedex.hmreader.common.widget.ToastHelper;

/**
 * The app's pages. A page that has a statistics name is reported while it is in front; a page
 * whose layout has the loading views (R.id.loading_view, R.id.loading_error) shows its loading
 * state there, and a tap on the error view asks the reload listener to load again. A page can also
 * show as a dialog of its own (showDialog).
 */
public class BaseFragment extends DialogFragment {

    private BookstoreDataView reloadListener;
    private ProgressDialog loadingDialog;

    /** The page's name in the stats; null for a page that is not reported. */
    protected String getStatisticsPageName() {
        return null;
    }

    /** The name of the part of the page in front, if it has parts. */
    protected String getStatisticsSubPageName() {
        return null;
    }

    /** Runs what the page put off while it was hidden; the host calls it when it shows the page. */
    public void runPendingAction() {
    }

    /** Whether the page is in front: shown in its screen and, inside a pager, the current page. */
    public boolean isPageVisible() {
        return isVisible() && getUserVisibleHint();
    }

    public void showToast(String text) {
        ToastHelper.show(getActivity(), text);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /** Closes the page shown as a dialog. */
    public void close() {
        dismissAllowingStateLoss();
    }

    public void setOnClickReloadListener(BookstoreDataView listener) {
        reloadListener = listener;
    }

    public void showLoadingView() {
        setVisibility(R.id.loading_error, View.GONE);
        setVisibility(R.id.loading_view, View.VISIBLE);
    }

    public void hideLoadingView() {
        setVisibility(R.id.loading_view, View.GONE);
    }

    public void showLoadingErrorView() {
        setVisibility(R.id.loading_view, View.GONE);
        setVisibility(R.id.loading_error, View.VISIBLE);
    }

    /** The host screen's title. */
    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** Hides the host's action bar, for a page that has a bar of its own. */
    public void hideToolBar() {
        ActionBar bar = getActivity() == null ? null : getActivity().getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /** The main screen's tab bar, hidden while a page takes the whole screen (the shelf's edit mode). */
    public void hideTabLayout() {
        setHostVisibility(R.id.main_tabs, View.GONE);
    }

    public void showTabLayout() {
        setHostVisibility(R.id.main_tabs, View.VISIBLE);
    }

    private void setHostVisibility(int id, int visibility) {
        View view = getActivity() == null ? null : getActivity().findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void setVisibility(int id, int visibility) {
        View view = getView() == null ? null : getView().findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View errorView = view.findViewById(R.id.loading_error);
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reloadListener != null) {
                        reloadListener.loadChannels();
                    }
                }
            });
        }
    }

    /**
     * The host's play button: opens the last listened book (ListenPrefs) in the reader's listen
     * mode, which goes on where it was heard, showing animationRes on the button (R.id.main_play).
     */
    protected void startPlay(int animationRes) {
        Book book = new Gson().fromJson(ListenPrefs.getInstance().getString("book"), Book.class);
        if (book == null) {
            showToast(getString(R.string.player_nothing_heard));
            return;
        }
        Book stored = BuyRecordManager.getInstance().findBook(book.getBookId());
        View button = getActivity().findViewById(R.id.main_play);
        if (button instanceof ImageView) {
            ((ImageView) button).setImageResource(animationRes);
        }
        BookReadActivity.startListenChapter(getActivity(), stored != null ? stored : book, "from_shortcut");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getStatisticsPageName() != null) {
            EventLogger.startPage(getStatisticsPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getStatisticsPageName() != null) {
            EventLogger.endPage(getStatisticsPageName());
        }
    }
}
