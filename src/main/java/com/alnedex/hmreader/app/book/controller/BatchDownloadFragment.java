/*
 * Lets the user pick how many chapters to download from a start chapter, shows the price, discount
 * and balance for that choice, and then pays, recharges or starts the download. setupDownloadView
 * starts the flow. For per-chapter or free books a ChapterBatchCalculator passes batch sizes to
 * BatchSizesListener, which builds the grid adapter and starts charge-info loading; for per-book
 * books one charge-info request goes to BatchChargeCallback. The helper listener and callback
 * classes write straight into package-private fields such as chargeInfos, adapter, selectedIndex
 * and updatesEnabled, and call back into refreshViews and updateChargeInfo. updatePriceViews sets
 * payPrice, which updateBalanceView, updateDownloadButton and payOrRecharge then compare with
 * balance.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.util.log.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.adapter.ChapterGridAdapter;
import com.alnedex.hmreader.app.book.download.BookChargeHelper;
import com.alnedex.hmreader.app.book.download.DownloadProgressListener;
import com.alnedex.hmreader.app.book.loader.BatchOrderCalculator;
import com.alnedex.hmreader.app.book.loader.ChapterBatchCalculator;
import com.alnedex.hmreader.app.book.loader.ChapterPurchaser;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;
import com.alnedex.hmreader.app.mine.controller.RechargeLauncher;
import com.alnedex.hmreader.app.mine.c.BalanceLoader;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;
import com.alnedex.hmreader.common.base.ActivityStarter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Book downloader
 */
public class BatchDownloadFragment extends BaseFragment implements DownloadProgressListener {

    /**
     * Its charge mode (free, per chapter or per book) picks a branch in nearly every method here.
     */
    Book book;
    /**
     * First chapter of the download; DownloadCheckTask offsets its chapterId to check the cache,
     * and it is the fallback label in the download tip.
     */
    TextChapter startChapter;
    private List<TextChapterInfo> chapterInfos;
    private ChargeInfoLoader chargeInfoLoader;
    /**
     * One entry per batch size, matched by downChapters; the charge callbacks clear and replace
     * the whole list rather than merging.
     */
    List<ChaptersChargeInfo> chargeInfos = new ArrayList();
    /**
     * Undiscounted price parsed from the last charge info shown; ChapterOrderCallback reports it
     * to StatLogger with payPrice.
     */
    float totalPrice;
    /**
     * Amount actually charged: the promotion price when one exists and differs, otherwise
     * totalPrice; compared with balance to choose between paying and recharging.
     */
    float payPrice;
    /**
     * Parsed from the account in updateBalanceView and reset to 0 on each call, so a missing
     * account reads as an empty balance.
     */
    private float balance;
    ActivityInfo activityInfo;
    int chapterCount;
    /**
     * Created by BatchSizesListener and left null for per-book books; updateDownloadButton and
     * getDownloadCount treat null as its own case.
     */
    ChapterGridAdapter adapter;
    /**
     * Receives download requests and preloaded chapters; when null, startDownload only adds the
     * book to the shelf.
     */
    ChapterDownloadCallback callback;
    /**
     * Passed unchanged to ChapterPurchaser in payChapters.
     */
    private ActivityStarter chapterSource;
    /**
     * Grid position of the configured default batch size, set by BatchSizesListener and
     * applied later by DownloadCheckTask.
     */
    int selectedIndex;

    /**
     * ChapterOrderCallback clears this after a successful order so that later updateDownloadButton
     * calls return early and keep the downloading label.
     */
    boolean updatesEnabled = true;

    TextView batchCountView;
    TextView originalPriceView;
    TextView payPriceView;
    TextView balanceView;
    TextView priceLabelView;
    GridView chapterGrid;
    Button downloadButton;
    View feeRow;
    View bottomRow;
    TextView discountView;
    TextView downloadTip;
    ProgressBar progressBar;


    /**
     * Packs the book, start chapter and chapter count into the arguments bundle under the keys
     * "book", "startChapter" and "downloadChapterCount"; no callback, chapter list or chapter
     * source is set.
     */
    public static BatchDownloadFragment newInstance(Book book, TextChapter startChapter, int chapterCount) {
        BookDownloadFragment fragment = new BookDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("book", book);
        bundle.putSerializable("startChapter", startChapter);
        bundle.putInt("downloadChapterCount", chapterCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores activityInfo in the bundle; the callback, chapter source and chapter list are
     * set directly on the instance rather than stored in the arguments.
     */
    public static BatchDownloadFragment newInstance(ActivityStarter chapterSource, Book book, List<TextChapterInfo> chapterInfos, TextChapter startChapter, int chapterCount, ChapterDownloadCallback callback, ActivityInfo activityInfo) {
        BookDownloadFragment fragment = new BookDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("book", book);
        bundle.putSerializable("startChapter", startChapter);
        bundle.putInt("downloadChapterCount", chapterCount);
        bundle.putSerializable("activityInfo", activityInfo);
        fragment.setArguments(bundle);
        fragment.setCallback(callback);
        fragment.setChapterSource(chapterSource);
        fragment.setChapterInfos(chapterInfos);
        return fragment;
    }

    /**
     * Registers this fragment as the book's download listener, fills the download tip, shows the
     * empty price state, loads the balance and then starts loading batch sizes or charge info for
     * the charge mode. Views and book must already be bound.
     */
    void setupDownloadView() {
        BookChargeHelper.registerDownloadListener(book, this);
        if (book.isChargeByChapter() || book.isFree()) {
            String downloadTipText = null;
            if (startChapter != null) {
                if (chapterInfos != null) {
                    int index = 0;
                    // Finds startChapter in chapterInfos by chapterId; with no match, index stays
                    // 0 and the first chapter's name is used. For example, a start chapterId of 12
                    // that matches the sixth entry gives index 5.
                    for (int i = 0, size = chapterInfos.size(); i < size; i++) {
                        TextChapterInfo chapterInfo = chapterInfos.get(i);
                        if (chapterInfo != null && startChapter.getChapterId() == chapterInfo.getChapterId()) {
                            index = i;
                            break;
                        }
                    }

                    downloadTipText = chapterInfos.get(index).getName();
                    // A blank chapter name falls back to the text formatted from the chapterId.
                    if (StringUtils.isBlank(downloadTipText)) {
                        downloadTipText = getString(R.string.download_from_chapter_index, startChapter.chapterId);
                    }
                } else {
                    downloadTipText = getString(R.string.download_from_chapter_index, startChapter.chapterId);
                }
            } else {
                // Without a start chapter the tip reads as starting from chapter 1.
                downloadTipText = getString(R.string.download_from_chapter_index, 1);
            }

            downloadTip.setText(Html.fromHtml(getString(R.string.download_from, downloadTipText)));
        } else {
            // Per-book purchases are downloaded from chapter 1 by startDownload, so no
            // start-chapter tip is shown.
            downloadTip.setVisibility(View.GONE);
        }

        // Draws the no-selection state before any async result arrives; with null charge info the
        // count and price show as 0.
        refreshViews(null);
        loadBalance(null);
        if (book.isFree() || book.isChargeByChapter()) {
            ChapterBatchCalculator calculator = new ChapterBatchCalculator();
            calculator.computeBatchChapters(book, startChapter, new BatchSizesListener(this));
            // The click listener is set only in this branch, so per-book books get no selectable
            // grid.
            chapterGrid.setOnItemClickListener(new ChapterClickListener(this));
        } else if (book.isChargeByBook()) {
            // Uses a chapter count of -1, the same value loadChargeInfos passes for its list
            // request.
            requestChargeInfo(new BatchChargeCallback(this), -1);
        }
    }

    /**
     * Only per-chapter books request per-batch prices; free books get a grid with no charge info.
     */
    void loadChargeInfos(List<Integer> chapterCounts) {
        if (book.isChargeByChapter()) {
            requestChargeInfo(new ChargeInfoBatchCallback(this, chapterCounts), -1);
        }
    }

    /**
     * Uses the cached entry for the selected batch size when chargeInfos has one, and otherwise
     * requests that single count. A zero selection, a logged-out user or a free book shows the
     * empty price state.
     */
    void updateChargeInfo() {
        Integer chapterCount = adapter.getSelectedCount();
        if (chapterCount > 0 && AppConfigUtil.isLoggedIn() && !book.isFree()) {
            ChaptersChargeInfo chargeInfo = findSelectedChargeInfo();
            if (chargeInfo != null) {
                refreshViews(chargeInfo);
            } else {
                requestChargeInfo(new ChargeInfoLoadCallback(this, chapterCount), chapterCount);
            }
        } else {
            refreshViews(null);
        }
    }

    /**
     * Returns the first entry whose downChapters equals chapterCount, or null when none matches. A
     * count of 0 yields a new empty ChaptersChargeInfo, so zero-size cells get a placeholder
     * instead of a request.
     */
    ChaptersChargeInfo findChargeInfo(int chapterCount, List<ChaptersChargeInfo> chargeInfoList) {
        ChaptersChargeInfo chargeInfo = null;
        if (chapterCount != 0) {
            for (ChaptersChargeInfo chapterInfo : chargeInfoList) {
                if (chapterInfo.downChapters == chapterCount) {
                    chargeInfo = chapterInfo;
                    break;
                }
            }
        } else {
            chargeInfo = new ChaptersChargeInfo();
        }
        return chargeInfo;
    }

    /**
     * Does nothing for free books or logged-out users, so the callback is never called then; all
     * requests share one lazily created loader.
     */
    void requestChargeInfo(ChargeInfoLoader.ChargeInfoCallback callback, int chapterCount) {
        if (!book.isFree() && AppConfigUtil.isLoggedIn()) {
            if (chargeInfoLoader == null) {
                chargeInfoLoader = new ChargeInfoLoader();
            }
            chargeInfoLoader.load(book, startChapter, chapterCount, callback);
        }
    }

    /**
     * Skipped for free books; DownloadBalanceCallback gets the result along with the optional
     * caller callback, which may be null.
     */
    void loadBalance(BalanceCallback callback) {
        if (!book.isFree()) {
            BalanceLoader balanceLoader = new BalanceLoader(new DownloadBalanceCallback(this, callback));
            balanceLoader.loadBalance();
        }
    }

    /**
     * Per-book takes the first cached entry; per-chapter matches the selected count against
     * downChapters (a selection of 50 finds the entry with downChapters 50). Returns null when
     * nothing is cached, nothing is selected or nothing matches.
     */
    final ChaptersChargeInfo findSelectedChargeInfo() {
        ChaptersChargeInfo ret = null;
        if (!ListUtils.isEmpty(chargeInfos)) {
            if (book.isChargeByBook()) {
                ret = chargeInfos.get(0);
            } else if (book.isChargeByChapter() && adapter != null) {
                Integer selectedCount = adapter.getSelectedCount();
                if (selectedCount != null && selectedCount > 0) {
                    for (ChaptersChargeInfo chapterInfo : chargeInfos) {
                        if (chapterInfo.downChapters == selectedCount) {
                            ret = chapterInfo;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    void refreshViews(ChaptersChargeInfo chargeInfo) {
        // Async callbacks may arrive after the fragment is detached, where getString would throw
        // IllegalStateException.
        if (!isAdded()) {
            return;
        }
        if (!book.isFree()) {
            // Prices must come before the balance, because updateBalanceView colors the balance
            // against the payPrice set here.
            updatePriceViews(chargeInfo);
            updateBalanceView();
        } else {
            batchCountView.setVisibility(View.GONE);
            bottomRow.setVisibility(View.GONE);
            feeRow.setVisibility(View.GONE);
            balanceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }
        updateDownloadButton(chargeInfo);
    }

    /**
     * With null charge info the count and price stay 0 and promotionPrice also stays 0, so the
     * equality test below sets payPrice to 0.
     */
    private void updatePriceViews(ChaptersChargeInfo chargeInfo) {
        if (!book.isFree()) {
            int chapterCount = 0;
            float price = 0;
            float promotionPrice = 0;
            if (chargeInfo != null) {
                chapterCount = chargeInfo.chargeChapters;
                price = NumberUtils.parseFloat(chargeInfo.totalPrice, 0f);
                this.totalPrice = price;
                // A missing or unparsable promotion price becomes -1, which the check below treats
                // as no promotion.
                promotionPrice = NumberUtils.parseFloat(chargeInfo.totalPromotionPrice, -1f);
            }
            if (book.isChargeByChapter()) {
                batchCountView.setText(getString(R.string.batch_order_chapter_count, chapterCount));
            } else if (book.isChargeByBook()) {
                batchCountView.setVisibility(View.GONE);
                priceLabelView.setText(R.string.book_price_label);
            }
            if (book.isVt9Book()) {
                payPriceView.setText(getString(R.string.pay_price_vt9_value, price));
            } else {
                payPriceView.setText(getString(R.string.pay_price_value, price));
            }
            // Example: totalPrice "10" and promotion "8" take the else branch, so payPrice is 8,
            // the 10 in payPriceView is struck through and 8 is shown in originalPriceView.
            if (promotionPrice == -1 || price == promotionPrice) {
                payPrice = price;
                originalPriceView.setText("");
                // setFlags replaces all paint flags, which clears a strike-through left by an
                // earlier promotional selection.
                payPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            } else {
                payPrice = promotionPrice;
                payPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                if (book.isVt9Book()) {
                    originalPriceView.setText(getString(R.string.pay_price_vt9_value, promotionPrice));
                } else {
                    originalPriceView.setText(getString(R.string.pay_price_value, promotionPrice));
                }
            }

            if (book.isChargeByChapter()) {
                BatchOrderCalculator rateCalc = new BatchOrderCalculator();
                // A rate of 1 means no discount; the label shows the rate times ten, so 0.8
                // displays as 8.
                float discountRate = rateCalc.getDiscountForCount(chapterCount);
                if (discountRate == 1) {
                    discountView.setVisibility(View.GONE);
                } else {
                    discountView.setVisibility(View.VISIBLE);
                }
                discountView.setText(getString(R.string.pay_batch_order_discount, discountRate * 10));
            } else if (book.isChargeByBook()) {
                discountView.setVisibility(View.GONE);
            }
        }
    }

    private void updateBalanceView() {
        if (!book.isFree()) {
            balance = 0;
            // The regular balance string gates both branches, so the vt9 balance is not read when
            // the regular one is blank.
            if (AppConfigUtil.account != null && !StringUtils.isBlank(AppConfigUtil.account.getBalance())) {
                if(book.isVt9Book()){
                    balance = NumberUtils.parseFloat(AppConfigUtil.account.getVt9Balance(), 0);
                }else {
                    balance = NumberUtils.parseFloat(AppConfigUtil.account.getBalance(), 0);
                }
            }
            if (book.isVt9Book()) {
                balanceView.setText(getString(R.string.pay_vt9_now_balance, balance));
            } else {
                balanceView.setText(getString(R.string.pay_now_balance, balance));
            }
            // The theme color marks a balance that is too low to cover payPrice.
            if (balance >= payPrice) {
                balanceView.setTextColor(getResources().getColor(R.color.gray_3));
            } else {
                balanceView.setTextColor(getResources().getColor(R.color.theme_color));
            }
        }
    }

    final void updateDownloadButton(ChaptersChargeInfo chargeInfo) {
        if (!updatesEnabled) {
            return;
        }
        // Because && binds tighter than ||, the button is disabled either when a per-chapter or
        // free book has no adapter yet, or when an adapter has no selected position and no charge
        // info is given.
        if ((book.isChargeByChapter() || book.isFree()) && adapter == null || (adapter != null && adapter.getSelectedPosition() == -1 && chargeInfo == null)) {
            downloadButton.setEnabled(false);
            downloadButton.setText(R.string.select_download_scope);
            return;
        }
        // Rebuilt on every refresh so that the listener carries the current charge info.
        downloadButton.setOnClickListener(new PayButtonListener(this, chargeInfo));
        // A null charge info, or one with chargeChapters 0 such as the zero-count placeholder,
        // needs no payment and gets a plain enabled download label.
        if (chargeInfo != null && chargeInfo.chargeChapters != 0) {
            // Example: payPrice 8 against a balance of 5 selects the recharge-then-pay label.
            if (balance < payPrice) {
                downloadButton.setEnabled(true);
                if (book.isChargeByBook()) {
                    downloadButton.setText(R.string.recharge_then_pay_book);
                } else {
                    downloadButton.setText(R.string.recharge_then_pay);
                }
            } else {
                downloadButton.setEnabled(true);
                // A zero payPrice with chargeable chapters still shows the plain download label.
                if (payPrice == 0) {
                    downloadButton.setText(R.string.download_text);
                } else if (book.isChargeByBook()) {
                    downloadButton.setText(R.string.pay_then_download_book);
                } else {
                    downloadButton.setText(R.string.pay_then_download);
                }
            }
        } else {
            downloadButton.setEnabled(true);
            if (book.isChargeByBook()) {
                downloadButton.setText(R.string.download_book);
            } else {
                downloadButton.setText(R.string.download_text);
            }
        }
    }

    /**
     * A short balance launches a recharge carrying a RechargeCallback for this charge info; if the
     * host is not a BaseActivity nothing is launched, though the log line is still written.
     * Otherwise the order is placed directly.
     */
    final void payOrRecharge(ChaptersChargeInfo chargeInfo) {
        if (balance < payPrice) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                RechargeCallback rechargeCallback = new RechargeCallback(this, chargeInfo);
                if (book.isVt9Book()) {
                    RechargeLauncher.startVt9Recharge(baseActivity, baseActivity, rechargeCallback, activityInfo);
                } else {
                    RechargeLauncher.startRecharge(baseActivity, baseActivity, rechargeCallback, activityInfo);
                }
            }
            Logging.d("dl_pay", "recharge then pay");
        } else {
            payChapters(chargeInfo);
            Logging.d("dl_pay", "pay then download");
        }
    }

    public void setCallback(ChapterDownloadCallback callback) {
        this.callback = callback;
    }

    public void setChapterInfos(List<TextChapterInfo> chapterInfos) {
        this.chapterInfos = chapterInfos;
    }

    public void setChapterSource(ActivityStarter chapterSource) {
        this.chapterSource = chapterSource;
    }

    /**
     * Skips books already on the shelf, so repeated downloads do not add the book twice; the book
     * is prepared and made visible before it is added.
     */
    private void addToShelf() {
        if (!BuyRecordManager.getInstance().isOnBookshelf(book.bookId)) {
            BuyRecordManager.getInstance().prepareBook(book);
            book.setVisibility(true);
            BuyRecordManager.getInstance().addBook(book);
        }
    }

    /**
     * Does nothing when detached. Without a network it only shows a toast; on a non-Wi-Fi
     * connection DownloadConfirmListener starts the download after the user confirms; on Wi-Fi it
     * starts at once.
     */
    void checkNetworkAndDownload(TextChapter startChapter, int chapterCount) {
        Context context = getContext();
        if (context != null) {
            if (!IflyHelper.isConnectNetwork(getContext())) {
                showToast(R.string.network_not_available);
            } else if (!IflyHelper.isWifiConnect(context)) {
                AlertDialog dialog = new AlertDialog(context);
                dialog.setTitle(getString(R.string.internet_warring));
                dialog.setMessage(R.string.download_tip_message);
                dialog.setLeftButton(R.string.cancel);
                dialog.setRightButton(R.string.still_download, new DownloadConfirmListener(this, startChapter, chapterCount));
                dialog.show();
            } else {
                startDownload(startChapter, chapterCount);
            }
        }
    }

    /**
     * The button is disabled and shows the paying state before the async purchase, so further taps
     * cannot place a second order; ChapterOrderCallback restores the button on failure.
     */
    private void payChapters(ChaptersChargeInfo chargeInfo) {
        downloadButton.setText(R.string.paying);
        downloadButton.setBackgroundResource(R.drawable.btn_theme_solid_round_normal);
        downloadButton.setEnabled(false);
        ChapterPurchaser chapterPurchaser = new ChapterPurchaser(new ChapterOrderCallback(this, chargeInfo));
        chapterPurchaser.startPurchase(getActivity(), chapterSource, book, startChapter, chargeInfo.downChapters);
    }

    /**
     * Per-book (no adapter) uses the book's latest chapter count. A selected count of 0 covers the
     * range up to startChargeChapter: with "20" and a start chapterId of 5 this gives 15. A null
     * selection gives 0.
     */
    final int getDownloadCount() {
        int downloadCount = 0;
        if (adapter == null) {
            downloadCount = book.latestChapterCount;
        } else {
            Integer selectedCount = adapter.getSelectedCount();
            if (selectedCount != null) {
                if (selectedCount == 0) {
                    downloadCount = NumberUtils.parseInt(book.startChargeChapter, 0) - startChapter.chapterId;
                } else {
                    downloadCount = selectedCount;
                }
            }
        }
        return downloadCount;
    }

    /**
     * For per-book books this overwrites the passed chapter's chapterId with 1 and the count with
     * latestChapterCount, so the whole book is downloaded. The book is shelved before the callback
     * is told.
     */
    final void startDownload(TextChapter chapter, int chapterCount) {
        if (book.isChargeByBook()) {
            chapter.chapterId = 1;
            chapterCount = book.latestChapterCount;
        }
        addToShelf();
        if (callback != null) {
            callback.onDownloadRequested(chapter, chapterCount);
        }
    }

    void reset() {
        close();
    }

    @Override
    public void onDownloadStart(int chapterCount) {
        downloadButton.setEnabled(false);
    }

    @Override
    public void onDownloadInterrupted() {
        if (downloadButton != null) {
            downloadButton.setEnabled(true);
        }
    }

    @Override
    public void onDownloadProgress(String bookId, int total, int cached, int chapterId, int downloadCount) {
        // Progress is ignored while the fragment is hidden; for example, 30 cached of 120 shows
        // 25.0 and sets the bar to 25.
        if (isVisible()) {
            downloadButton.setEnabled(false);
            float percent = cached * 100.0f / total;
            downloadButton.setText(getString(R.string.chapters_downloading, percent));
            progressBar.setProgress((int) percent);
        }
    }

    @Override
    public void onDownloadComplete() {
        if (isVisible()) {
            showToast(R.string.chapters_download_complete);
            downloadButton.setEnabled(false);
            downloadButton.setText(R.string.chapters_download_complete);
            // Closes the screen one second later. CloseDownloadTask checks visibility again before
            // closing.
            new Handler().postDelayed(new CloseDownloadTask(this), 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which picks up balance changes made while paused, such as after
        // the recharge screen launched by payOrRecharge.
        loadBalance(null);
    }

    /**
     * onDownloadRequested receives the start chapter and count from startDownload; onChapterReady
     * receives a chapter preloaded by a successful purchase.
     */
    public interface ChapterDownloadCallback {
        void onDownloadRequested(TextChapter startChapter, int downloadCount);

        void onChapterReady(TextChapter chapter);
    }

}
