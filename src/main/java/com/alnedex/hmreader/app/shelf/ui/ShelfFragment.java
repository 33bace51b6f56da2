/*
 * Runs the shelf screen: ShelfPresenter loads books and onBooksLoaded passes them to fillShelf.
 * There buildShelfList merges them with shelf operation content into sorted ShelfInfo entries, and
 * one empty placeholder entry is appended before ShelfAdapter gets the list. A long press or
 * selectAllItems turns on adapter edit mode, and onDeleteCompleted ends it after deletion.
 * Entering and leaving edit mode also swap the title, tab bar, bottom bar and corner icons.
 * Outside edit mode a click opens the book, refreshes a jz_ book through BookInfoPresenter when
 * online, prompts for an off-shelf book or runs the content's action, and onStop then moves the
 * clicked entry to the front. The activity banner comes from ActivityPresenter and is shown at
 * most once per fragment instance.
 */
package com.alnedex.hmreader.app.shelf.ui;

import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.util.log.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OperationPosition;
import com.alnedex.hmreader.app.bean.OppAct;
import com.alnedex.hmreader.app.bean.OppContent;
import com.alnedex.hmreader.app.bean.ShelfInfo;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.mine.presenter.ActivityPresenter;
import com.alnedex.hmreader.app.mine.presenter.OppContentManager;
import com.alnedex.hmreader.app.mine.presenter.SignVisitor;
import com.alnedex.hmreader.app.mine.view.ActivityView;
import com.alnedex.hmreader.app.mine.view.DataChangeListener;
import com.alnedex.hmreader.app.search.controller.SearchBaseActivity;
import com.alnedex.hmreader.app.shelf.ShelfPage;
import com.alnedex.hmreader.app.shelf.adapter.ShelfAdapter;
import com.alnedex.hmreader.app.shelf.presenter.BookInfoPresenter;
import com.alnedex.hmreader.app.shelf.presenter.ShelfPresenter;
import com.alnedex.hmreader.app.shelf.presenter.ShelfSyncPresenter;
import com.alnedex.hmreader.app.shelf.view.BookInfoView;
import com.alnedex.hmreader.app.shelf.view.ShelfActionView;
import com.alnedex.hmreader.app.shelf.view.ShelfBooksView;
import com.alnedex.hmreader.app.shelf.view.ShelfSyncView;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.DialogHelper;
import com.alnedex.hmreader.common.widget.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Desc: 书架Fragment
 */
public class ShelfFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShelfPage,
        ShelfActionView, ShelfBooksView, BookInfoView, ShelfSyncView, ActivityView, DialogHelper.CountdownCallback {

    GridViewWithHeaderAndFooter bookGrid;
    TextView editModeHint;
    ImageView topLeftIcon;
    ImageView topRightIcon;
    LinearLayout footerLayout;
    LinearLayout headerLayout;
    TextView emptyText;
    Button actionButton;
    SimpleDraweeView activityImage;
    TextView editTitle;
    TextView deleteSelectedText;
    LinearLayout editBottomBar;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    NestedScrollView nestedScrollView;
    AppBarLayout appBarLayout;

    /**
     * Receives onEmptyClick when the placeholder entry is opened; may be null.
     */
    private ShelfActionListener actionListener;
    ExpandState appBarState;
    private ShelfPresenter shelfPresenter;
    ShelfSyncPresenter syncPresenter;
    ShelfAdapter shelfAdapter;
    private ActivityPresenter activityHelper;
    private OppContentManager oppContentManager;
    /**
     * Makes onBooksLoaded start FirstLoadTask only once.
     */
    private boolean firstLoad = true;
    /**
     * Set once a banner is shown; later banners are ignored.
     */
    private boolean activityShown;
    /**
     * Reused by buildShelfList on every load and then handed to the adapter, so it is the same
     * list the adapter shows and moveToFront reorders.
     */
    List<ShelfInfo> shelfInfos = new ArrayList<>();
    /**
     * Scrolled to as a negative y, so scrollToTop targets -100.
     */
    private int scrollOffset = 100;
    private String pageTitle;
    DataChangeListener dataChangeListener = new ShelfDataChangeListener(this);

    public static ShelfFragment newInstance() {
        // Returns a ShelfFragment_ instance, not a plain ShelfFragment.
        return new ShelfFragment_();
    }

    public ShelfFragment() {
        // Created in the constructor so initViews can call loadActivity before anything else is
        // set up.
        activityHelper = new ActivityPresenter(this);
    }

    /**
     * 初始化UI
     */
    void initViews() {
        pageTitle = getString(R.string.tab_shelf);
        activityHelper.loadActivity(1);
        hideToolBar();
        // Presenters exist only from here on; refreshShelf and onHiddenChanged skip loading while
        // shelfPresenter is null.
        shelfPresenter = new ShelfPresenter(this);
        syncPresenter = new ShelfSyncPresenter(this);
        shelfPresenter.loadBooks();
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        CommonExecutor.execute(new ShelfInitTask(this));
        oppContentManager = new OppContentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshShelf();
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        if (nestedScrollView != null) {
            nestedScrollView.scrollTo(0, scrollOffset * -1);
        } else {
            // When the field is null the scroll view is looked up from the fragment's root view
            // first.
            nestedScrollView = (NestedScrollView) getView().findViewById(R.id.nested_scroll);
            nestedScrollView.scrollTo(0, scrollOffset * -1);
        }
    }

    /**
     * 设置为非编辑模式
     */
    public void resetEditMode() {
        exitEditMode();
        // exitEditMode leaves the flags set, so they are cleared separately (all but the last,
        // placeholder index).
        shelfAdapter.clearSelection();
    }

    /**
     * 全选
     */
    public void selectAllItems() {
        if (shelfAdapter != null) {
            // Only the adapter's mode changes here, not the title or bottom bars that
            // enterEditMode shows; with four books plus the placeholder the label reads a count of
            // 4.
            shelfAdapter.setEditMode(true);
            shelfAdapter.selectAll();
            shelfAdapter.notifyDataSetChanged();
            if (deleteSelectedText != null) {
                deleteSelectedText.setText(getString(R.string.delete_selected, shelfAdapter.getSelectedCount()));
            }
        }
    }

    public void syncBooks() {
        // Sync only runs when the app config allows it; ShelfSignCallback receives the sign
        // visit's result.
        if (AppConfigUtil.shouldSync()) {
            SignVisitor signVisitor = new SignVisitor(new ShelfSignCallback(this));
            signVisitor.visit();
        }
    }

    @Override
    public void onTimeout() {
        // Forwards the countdown timeout to ShelfHandler as message 1.
        handler.sendEmptyMessage(1);
    }

    /**
     * 打开搜索框
     */
    public void openSearch() {
        SearchBaseActivity.startSearch(getContext());
        scrollToTop();
    }

    public void refreshShelf() {
        if (shelfPresenter != null) {
            shelfPresenter.loadBooks();
        }
    }

    /**
     * 填充书籍列表
     *
     * @param books
     */
    public void fillShelf(List<Book> books) {
        List<ShelfInfo> shelfList = buildShelfList(books);

        long t = System.currentTimeMillis();
        // The placeholder has no book or content and showType 0. It is added after sorting so it
        // stays last, and it renders through the adapter's empty branch. Clicking it reaches
        // actionListener.onEmptyClick via openBook.
        ShelfInfo addBookShelfInfo = new ShelfInfo();
        addBookShelfInfo.book = null;
        addBookShelfInfo.oppContent = null;
        addBookShelfInfo.lastReadTime = 0;
        addBookShelfInfo.showType = 0;
        shelfList.add(addBookShelfInfo);

        // An existing adapter only swaps its list, which also resets selection.
        if (bookGrid != null && shelfAdapter != null) {
            shelfAdapter.setShelfInfos(shelfList);
        } else {
            if (bookGrid == null && getActivity() != null) {
                // Without a grid reference the view is taken from the host activity, and a new
                // adapter is then attached with this fragment's click handlers.
                bookGrid = (GridViewWithHeaderAndFooter) getActivity().findViewById(R.id.book_grid);
            }
            shelfAdapter = new ShelfAdapter(getActivity(), shelfList, R.layout.fragment_shelf_item, this);
            bookGrid.setAdapter(shelfAdapter);
            bookGrid.setOnItemLongClickListener(this);
            bookGrid.setOnItemClickListener(this);
        }
        Logging.d("fillShelf", "fillShelf cost time = " + (System.currentTimeMillis() - t) + "ms");
    }

    /**
     * 构建书籍信息
     *
     * @param books
     * @return
     */
    private List<ShelfInfo> buildShelfList(List<Book> books) {
        // Rebuilds the shared shelfInfos list: one entry per book, then operation contents that do
        // not duplicate a shelf book, then a sort by ShelfInfo's ordering.
        shelfInfos.clear();
        for (Book book : books) {
            ShelfInfo info = new ShelfInfo(book);
            shelfInfos.add(info);
        }
        List<OppContent> activityOppContents = oppContentManager.getOppContents(OperationPosition.POSID_TYPE_SHELF_BOOKS);
        List<OppContent> redundantOppContents = new ArrayList<>();

        // Example: books with ids 1 and 2, a books-type content whose content is 2, and another
        // content Y give entries for book 1, book 2 and Y before sorting.
        if (!ListUtils.isEmpty(activityOppContents) && !ListUtils.isEmpty(books)) {
            for (OppContent oppContent : activityOppContents) {
                for (Book book : books) {
                    // Only TYPE_OPPACT_ACTIVITY_BOOKS content can be dropped, and only when its
                    // content string equals a non-blank shelf book id; break stops after the first
                    // match.
                    if (oppContent != null && oppContent.activity != null && oppContent.activity.type == OppAct.TYPE_OPPACT_ACTIVITY_BOOKS) {
                        if (!StringUtils.isBlank(book.getBookId()) && book.getBookId().equals(oppContent.activity.content)) {
                            redundantOppContents.add(oppContent);
                            break;
                        }
                    }
                }
            }
            // Duplicates are collected first and removed after the loop, since removing inside the
            // for-each would throw ConcurrentModificationException.
            activityOppContents.removeAll(redundantOppContents);
        }
        if (!ListUtils.isEmpty(activityOppContents)) {
            for (OppContent activityOppCotent : activityOppContents) {
                ShelfInfo info = new ShelfInfo(activityOppCotent);
                shelfInfos.add(info);
            }
        }
        if (!ListUtils.isEmpty(shelfInfos)) {
            Collections.sort(shelfInfos);
        }
        return shelfInfos;
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteConfirm() {
        // Nothing is shown when no entry is selected.
        if (shelfAdapter != null && shelfAdapter.getSelectedCount() != 0) {
            AlertDialog dialog = new AlertDialog(getContext());
            dialog.setMessage(R.string.delete_book_des).setRightButton(R.string.cancel, new DeleteCancelListener(this)).setLeftButton(R.string.delete_book, new DeleteConfirmListener(this)).show();
        }
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        if (shelfAdapter != null) {
            shelfAdapter.setEditMode(true);
            shelfAdapter.notifyDataSetChanged();

            // The count label is reset to 0 here; onItemLongClick then overwrites it with its own
            // count.
            editModeHint.setVisibility(View.VISIBLE);
            hideToolBar();
            hideTabLayout();
            editTitle.setVisibility(View.VISIBLE);
            editBottomBar.setVisibility(View.VISIBLE);
            topLeftIcon.setVisibility(View.GONE);
            topRightIcon.setVisibility(View.GONE);

            if (deleteSelectedText != null) {
                deleteSelectedText.setText(getString(R.string.delete_selected, 0));
            }
        }
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Selection flags are kept; resetEditMode clears them after calling this.
        if (shelfAdapter != null) {
            shelfAdapter.setEditMode(false);
            shelfAdapter.notifyDataSetChanged();

            editModeHint.setVisibility(View.GONE);
            showTabLayout();
            editTitle.setVisibility(View.GONE);
            editBottomBar.setVisibility(View.GONE);
            topLeftIcon.setVisibility(View.VISIBLE);
            topRightIcon.setVisibility(View.VISIBLE);

            if (deleteSelectedText != null) {
                deleteSelectedText.setText(getString(R.string.delete_selected, 0));
            }
        }
    }

    @Override
    public void onBooksEmpty() {

    }

    /**
     * 书籍加载完成，首次加载时启动后台任务
     */
    @Override
    public void onBooksLoaded(List<Book> holdedBooks) {
        fillShelf(holdedBooks);
        if (firstLoad) {
            // FirstLoadTask runs on a background executor after the first shelf fill only.
            CommonExecutor.execute(new FirstLoadTask(this));
            firstLoad = false;
        }
    }

    @Override
    public void onLoadError(IflyException exception) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (shelfAdapter != null) {
            try {
                if (!ListUtils.isEmpty(shelfAdapter.getShelfInfos())) {
                    enterEditMode();
                    // The pressed cell becomes the only selection: with three entries, a press at
                    // position 1 gives [false, true, false] and a count of 1.
                    boolean checkedStates[] = new boolean[shelfAdapter.getCount()];
                    checkedStates[position] = true;
                    shelfAdapter.setCheckedStates(checkedStates);
                    deleteSelectedText.setText(getString(R.string.delete_selected, shelfAdapter.getSelectedCount()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning true consumes the long press so onItemClick is not also fired.
        return true;
    }

    @Override
    public void onNoActivity() {

    }

    @Override
    public void updateSelectedCount(int count) {
        if (deleteSelectedText != null) {
            deleteSelectedText.setText(getString(R.string.delete_selected, count));
        }
    }

    /*
     * 下架提醒
     * */
    public void confirmOffShelf(final String bookId) {
        // OffShelfConfirmListener receives the book id; the left button has no listener.
        AlertDialog dialog = new AlertDialog(getContext());
        dialog.setMessage(R.string.off_shelf_message)
                .setLeftButton(R.string.off_shelf_cancel, null)
                .setRightButton(R.string.off_shelf_yes, new OffShelfConfirmListener(this, bookId))
                .show();
    }

    /*
     * 退出编辑状态
     * */
    @Override
    public void onDeleteCompleted() {
        exitEditMode();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode taps are left to the adapter's per-cell listeners.
        if (shelfAdapter != null && !shelfAdapter.isEditMode()) {
            try {
                ShelfInfo shelfInfo = shelfAdapter.getShelfInfos().get(position);
                Book book = shelfInfo.book;
                if (book != null) {
                    // A jz_ book is refreshed first when online and opened later from
                    // onBookUpdated; offline it follows the normal path.
                    if (IflyHelper.isConnectNetwork(getContext()) && book.getBookId()
                            .contains("jz_")) {
                        final BookInfoPresenter bookInfoPresenter = new BookInfoPresenter(this);
                        bookInfoPresenter.loadBook(book);
                        return;
                    }
                    
                    // Off-shelf books prompt instead of opening.
                    if (Book.OFF_THE_SHELF.equals(book.getOffShelf())) {
                        confirmOffShelf(book.getBookId());
                        return;
                    }
                }
                openBook(shelfInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开书籍
     *
     * @param shelfInfo
     */
    public void openBook(ShelfInfo shelfInfo) {
        try {
            Book book = shelfInfo.book;
            final OppContent oppContent = shelfInfo.oppContent;
            if (book != null) {
                // Opening a book clears its update flag and stamps the last read time, which
                // SaveReadTimeTask saves off the UI thread. Books with an empty id or name are
                // stamped but not opened.
                book.setUpdateStatus(false);
                if (!"".equals(book.getBookId()) && !"".equals(book.getName())) {
                    // BOOK_READ_TYPE_READ opens the reader; every other read type opens the listen
                    // screen.
                    if (book.getReadType() == Book.BOOK_READ_TYPE_READ) {
                        BookReadActivity.startReadChapter(getContext(), book, "from_bookshelf");
                    } else {
                        BookReadActivity.startListenChapter(getContext(), book, "from_bookshelf");
                    }
                } 
                book.setLastReadTime(System.currentTimeMillis());
                CommonExecutor.execute(new SaveReadTimeTask(this, book));
            } else if (oppContent != null && oppContent.activity != null) {
                shelfInfo.oppContent.handleClick(getContext(), new OppClickCallback(this, oppContent));
            } else if (actionListener != null) {
                actionListener.onEmptyClick();
            }
            // Recorded for every branch so onStop can move the entry to the front once this screen
            // stops.
            lastClickedInfo = shelfInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ShelfInfo lastClickedInfo = null;

    @Override
    public void onStop() {
        super.onStop();
        // Moving the entry in onStop reorders the grid while it is not visible; the field is
        // cleared so the move happens once per click.
        if (lastClickedInfo != null) {
            moveToFront(lastClickedInfo);
            lastClickedInfo = null;
        }
    }

    /**
     * 把已经阅读的书籍，排到最前面
     *
     * @param shelfInfo
     */
    private void moveToFront(ShelfInfo shelfInfo) {
        if (shelfAdapter != null) {
            List<ShelfInfo> shelfInfos = shelfAdapter.getShelfInfos();
            // remove uses ShelfInfo equality; the entry is then inserted at index 0.
            shelfInfos.remove(shelfInfo);
            shelfInfos.add(0, shelfInfo);
            shelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 数据变化回调
     *
     * @param loadNew
     */
    @Override
    public void onDataChanged(boolean loadNew) {
        if (loadNew) {
            // Only a change that needs new data triggers a reload, and DataChangedTask runs on the
            // UI thread.
            Dispatch.getInstance().postByUIThread(new DataChangedTask(this));
        }
    }

    /*
     * 获取书架书籍ID列表，以逗号分隔
     * */
    @Override
    public String getShelfBookIds() {
        // Comma-joins the ids of book entries, skipping content, the placeholder and any id
        // containing jz. For example, ids 11, jz_5 and 12 give "11,12". No adapter or no books
        // gives an empty string.
        String bookIds = "";
        if (shelfAdapter != null) {
            List<ShelfInfo> shelfInfos = shelfAdapter.getShelfInfos();
            if (!ListUtils.isEmpty(shelfInfos)) {
                StringBuilder allLocalBooksInfo = new StringBuilder();
                for (int i = 0; i < shelfInfos.size(); i++) {
                    Book localBook = shelfInfos.get(i).book;
                    if (localBook != null && localBook != null && localBook.getBookId() != null && !localBook.getBookId()
                            .contains("jz")) {
                        if (allLocalBooksInfo.toString().length() > 0) {
                            allLocalBooksInfo.append(",");
                        }
                        allLocalBooksInfo.append(localBook.getBookId());
                    }
                }
                bookIds = allLocalBooksInfo.toString();
            }
        }
        return bookIds;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hideToolBar();
        // On show the title is restored, books reload and ShelfShowTask runs in the background; on
        // hide the view scrolls up and the header is collapsed.
        if (!hidden) {
            setTitle(pageTitle);
            if (shelfPresenter != null) {
                shelfPresenter.loadBooks();
            }
            CommonExecutor.execute(new ShelfShowTask(this));
        } else {
            scrollToTop();
            if (headerLayout.getVisibility() == View.VISIBLE) {
                headerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onBookUpdated(String bookId, Book book) {
        // A null book from BookInfoPresenter leads to the off-shelf prompt; otherwise the
        // refreshed book is opened through a new ShelfInfo.
        if (null == book) {
            confirmOffShelf(bookId);
        } else {
            openBook(new ShelfInfo(book));
        }
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_SHELF";
    }

    public void setActionListener(ShelfActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onSyncCompleted() {
    }

    /**
     * Three app bar expansion states, held in appBarState.
     */
    private enum ExpandState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    public interface ShelfActionListener {
        void onEmptyClick();
    }

    @Override
    protected String getStatisticsSubPageName() {
        // getString needs an attached fragment, so null is returned before attachment.
        return !isAdded() ? null : getString(R.string.book_shelf);
    }

    /**
     * Receives the timeout message posted by onTimeout.
     */
    private Handler handler = new ShelfHandler(this);

    @Override
    public void loadActivityBanner(final ActivityInfo activityInfo) {
        // A banner is shown only when one exists, none has been shown yet, the network is up and
        // the fragment is visible.
        if (activityInfo != null && !activityShown && IflyHelper.isConnectNetwork(HMApp.getApp()) && isVisible()) {
            activityShown = true;
            BannerControllerListener listener = new BannerControllerListener(this, activityInfo);
            if (!StringUtils.isEmpty(activityInfo.getPicUrl())) {
                Uri uri;
                // URLs starting with http are used as given; anything else goes through
                // absolutePicUrl.
                if (activityInfo.getPicUrl().startsWith("http")) {
                    uri = Uri.parse(activityInfo.getPicUrl());
                } else {
                    uri = Uri.parse(activityInfo.absolutePicUrl());
                }

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener).setUri(uri).build();
                activityImage.setController(controller);
            }
            // The activity is marked shown even when it has no picture URL.
            activityHelper.markShown(activityInfo);
        }
    }

    @Override
    public void reloadActivity() {
        if (activityHelper != null) {
            // Reloads with the same argument as initViews; a banner arriving later still needs
            // activityShown to be false.
            activityHelper.loadActivity(1);
        }
    }
}
