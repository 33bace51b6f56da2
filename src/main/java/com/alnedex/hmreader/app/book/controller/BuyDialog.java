/*
 * Purchase screen for a book or chapter, shown as a full-width window at the bottom of the screen.
 * loadData needs the views and the book set. It copies the chapter's charge mode and prices into
 * the book, then starts loads for the charge options, the balance and, for per-chapter books, the
 * batch scopes. Each callback fills fields here and calls refreshView, which redraws the prices,
 * balance, visibility and button text. finalPrice is compared with the balance: too little opens
 * recharge, enough submits an order through ChapterPayTask or OrderPayTask. finish hands any
 * successful order back to the caller in the result_order extra.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.adapter.BatchScopeAdapter;
import com.alnedex.hmreader.app.book.pay.ChapterPayRequest;
import com.alnedex.hmreader.app.book.pay.ScopePayRequest;
import com.alnedex.hmreader.app.book.loader.BatchOrderCalculator;
import com.alnedex.hmreader.app.book.loader.ChapterPayTask;
import com.alnedex.hmreader.app.book.loader.ChaptersChargeLoader;
import com.alnedex.hmreader.app.book.loader.OrderPayTask;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.mine.c.BalanceLoader;
import com.alnedex.hmreader.app.mine.controller.RechargeLauncher;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;
import com.alnedex.hmreader.common.manager.AutoBuyManager;
import com.alnedex.hmreader.common.db.BookChapterManager;
import com.alnedex.hmreader.common.base.ActivityResultListener;
import com.alnedex.hmreader.common.base.ActivityStarter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class BuyDialog extends BaseActivity {

	TextView priceLabel;
	TextView priceText;
	TextView originalPriceText;
	TextView balanceText;
	Button payButton;
	GridView scopeGrid;
    View vt9Panel;
	CheckBox autoBuyCheck;
	View batchHintView;
	Book book;
	TextChapter chapter;
    ActivityInfo activityInfo;

	/**
	 * Charge option for the selected scope, set by findChargeInfo or LastChargeCallback. While it
	 * is null, prices and logged amounts come from the book or the chapter.
	 */
	ChaptersChargeInfo chargeInfo;
	/**
	 * Every charge option loaded for the chapter. ChargeChaptersCallback replaces its contents and
	 * findChargeInfo searches it.
	 */
	List<ChaptersChargeInfo> chargeInfoList = new ArrayList<>();
	BatchScopeAdapter scopeAdapter;
	/**
	 * Scope chosen in the grid. It is the first scope once scopes are computed, and it stays null
	 * for per-book and vt9 books or before the scopes arrive.
	 */
	ConfigInfo.BatchOrderChapterScope selectedScope;
	/**
	 * Copied from chapter in loadData. It stays 0 when there is no chapter.
	 */
	int chapterId;
	/**
	 * Logged with the charge stats: 1 for a single chapter, the batch's chapter count for a batch,
	 * and 0 for an order by chapter id.
	 */
	int payType = 0;

	/**
	 * updatePriceViews sets this to the parsed regular price on each redraw.
	 */
	float originalPrice; //原始价格
	/**
	 * The price the balance is compared with. It is the promotion price when one is set and
	 * differs from the regular price, otherwise the regular price.
	 */
	float finalPrice; //打折后的价格

    /**
     * Parsed in updateBalance from the account, falling back to 0. The button text and onPayClick
     * compare it with finalPrice.
     */
    private float balance;
    /**
     * Set by BuyOrderCallback on a successful payment. finish returns it to the caller.
     */
    OrderChapterInfo orderResult;
    /**
     * Set by reportPayEvent, which submitOrder calls before it builds its requests.
     */
    private String chargeMode = "";
    /**
     * Chapter count and amount used in the logged events and the order requests. Both stay empty
     * until reportPayEvent runs.
     */
    private String chargeNum = "";
    private String payAmount = "";
    /**
     * Chooses the play variants of the logged show and click events, and is passed into the
     * chapter pay requests.
     */
    boolean isPayByPlay = false;

    /**
     * Opens the screen in a new task without waiting for a result. The slide-up transition is
     * applied only when the context is an Activity.
     */
    public static void start(Context context, Book book, TextChapter chapter) {
		Intent intent = new Intent();
		intent.setClass(context, BuyActivity_.class);
		intent.putExtra("chapter", chapter);
		intent.putExtra("book", book);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
		}
	}

    /**
     * Opens the screen through the starter with request code 1024, so the listener gets the result
     * set in finish. getOrderResult reads the order from that result.
     */
    public static void startForResult(Activity context, ActivityStarter starter, Book book,
                                      TextChapter chapter, boolean isPayByPlay, ActivityResultListener listener, ActivityInfo activityInfo) {
        Intent intent = new Intent(context, BuyActivity_.class);
        intent.putExtra("chapter", chapter);
        intent.putExtra("book", book);
        intent.putExtra("is.pay.by.play", isPayByPlay);
        intent.putExtra("activityInfo", activityInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.start(1024, intent, listener);
        context.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    /**
     * Returns null for a null intent, or when no order was stored, as on a cancelled close.
     */
    public static OrderChapterInfo getOrderResult(Intent intent) {
        return intent == null ? null : (OrderChapterInfo) intent.getSerializableExtra("result_order");
    }

	/**
	 * Removes the title and pins the window to the bottom at full screen width with a dim amount
	 * of 0.5.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_buy_layout);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = CommonUtils.getScreenWidth(this);
        params.dimAmount = 0.5f;
		window.setAttributes(params);

	}

	/**
	 * chapter may be null. In that case chapterId stays 0 and the book keeps its own charge mode
	 * and prices.
	 */
	void loadData() {
		if (chapter != null) {
			chapterId = chapter.chapterId;
            // The chapter's charge mode decides which branches refreshView and the later loads
            // take, so it is copied before any of them run.
            book.chargeMode = chapter.chargeMode;
            if (book.isChargeByBook()) {
                // For per-book charging the chapter's prices stand for the whole book, and
                // updatePriceViews then reads book.price.
                book.price = chapter.price;
                book.promotionPrice = chapter.promotionPrice;
            }
        }

		payButton.setOnClickListener(new BuyButtonListener(this));
		// The first draw uses only book or chapter prices, before any charge option or balance has
		// loaded.
		refreshView(null);

		if (!book.isVt9Book()) {
			// Loads the chapter's charge options with a count of -1. ChargeChaptersCallback stores
			// them in chargeInfoList.
			new ChaptersChargeLoader().load(book, chapter, -1, new ChargeChaptersCallback(this));
		}
		fetchBalance(null);

		// Batch scopes exist only for per-chapter, non-vt9 books, so the grid's click listener is
		// added only for them.
		if (!book.isVt9Book() && book.isChargeByChapter()) {
			new BatchOrderCalculator().computeBatchOrders(book, chapter, new BatchScopeLoadCallback(this));
			scopeGrid.setOnItemClickListener(new ScopeItemClickListener(this));
		}


		// The box is visible only if the first draw found a per-chapter book without a scope
		// larger than 1. With no stored auto-buy info for the book it starts checked; otherwise it
		// shows the stored switch.
		if (autoBuyCheck.getVisibility() == View.VISIBLE) {
			boolean isAutoBuy;
			if (AutoBuyManager.getInstance().getAutoBuyInfo(book.bookId) != null) {
				isAutoBuy = AutoBuyManager.getInstance().isAutoBuy(book.bookId);
			} else {
				isAutoBuy = true;
			}
			autoBuyCheck.setChecked(isAutoBuy);
		}

        // Logs the show event. A failure while logging is printed and does not stop loading.
        try {
            reportPayEvent(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills chargeMode, chargeNum and payAmount, then logs a show event for type 1 and a click
     * event for any other type. A chapter gives one chapter at its promotion price if that is set,
     * else at its price. A set chargeInfo overrides all three with its count and totals. Example:
     * chapter price "20" with a blank promotion, and a chargeInfo of 10 chapters with a total
     * promotion of "150", gives chargeNum "10" and payAmount "150". The logged balance is the
     * account's, or "0". The second argument is "2" for vt9 books and "1" otherwise.
     */
    public void reportPayEvent(int eventType) {
        if (chapter != null) {
            chargeMode = book.getChargeMode();
            chargeNum = "1";
            if (StringUtils.isBlank(chapter.getPromotionPrice())) {
                payAmount = chapter.getPrice();
            } else {
                payAmount = chapter.getPromotionPrice();
            }
        }

        if (chargeInfo != null) {
            chargeMode = chargeInfo.chargeMode;
            chargeNum = String.valueOf(chargeInfo.chargeChapters);
            if (StringUtils.isBlank(chargeInfo.totalPromotionPrice)) {
                payAmount = chargeInfo.totalPrice;
            } else {
                payAmount = chargeInfo.totalPromotionPrice;
            }
        }
        String balanceNum = "0";
        if (AppConfigUtil.account != null && !StringUtils.isBlank(AppConfigUtil.account.getBalance())) {
            balanceNum = AppConfigUtil.account.getBalance();
        }
        if (eventType == 1) {
            if (isPayByPlay) {
                if (book.isVt9Book()) {
                    EventLogger.logPlayChargeShow(book.getBookId(), "2", chargeMode, chargeNum, payAmount, balanceNum);
                } else {
                    EventLogger.logPlayChargeShow(book.getBookId(), "1", chargeMode, chargeNum, payAmount, balanceNum);
                }
            } else {
                if (book.isVt9Book()) {
                    EventLogger.logChargeShow(book.getBookId(), "2", chargeMode, chargeNum, payAmount, balanceNum);
                } else {
                    EventLogger.logChargeShow(book.getBookId(), "1", chargeMode, chargeNum, payAmount, balanceNum);
                }
            }
        } else {
            if (isPayByPlay) {
                if (book.isVt9Book()) {
                    EventLogger.logPlayChargeClick(book.getBookId(), "2", chargeMode, chargeNum, payAmount, balanceNum);
                } else {
                    EventLogger.logPlayChargeClick(book.getBookId(), "1", chargeMode, chargeNum, payAmount, balanceNum);
                }
            } else {
                if (book.isVt9Book()) {
                    EventLogger.logChargeClick(book.getBookId(), "2", chargeMode, chargeNum, payAmount, balanceNum);
                } else {
                    EventLogger.logChargeClick(book.getBookId(), "1", chargeMode, chargeNum, payAmount, balanceNum);
                }
            }
        }
    }

	/**
	 * Stores the switch as "1" or "0" for this book. loadData reads it back to set the check box.
	 */
	void saveAutoBuy(boolean checked) {
		AutoBuyInfo autoBuyInfo = new AutoBuyInfo();
		autoBuyInfo.setBookId(book.bookId);
		autoBuyInfo.setBookName(book.name);
		autoBuyInfo.setSwitchValue(checked ? "1" : "0");
		AutoBuyManager.getInstance().saveAutoBuyInfo(autoBuyInfo);
	}

	/**
	 * Free books skip the load, so the callback is never called for them. For other books, a
	 * loaded balance redraws the view first and then reaches the optional callback.
	 */
	void fetchBalance(BalanceCallback callback) {
		if (!book.isFree()) {
			new BalanceLoader(new BalanceLoadCallback(this, callback)).loadBalance();
		}
	}

	/**
	 * Order matters: updatePriceViews sets finalPrice and updateBalance sets balance before
	 * updateButtonText compares them. The chargeInfo argument only supplies prices and is not
	 * stored here.
	 */
	void refreshView(ChaptersChargeInfo chargeInfo) {
		validateCharge();
		updateVt9Panel();
		updateScopeGridVisibility();
		updatePriceViews(chargeInfo);
		updateBalance();
		updateBatchViews();
		updateButtonText();
	}

    private void validateCharge() {
        if (book.isFree()) {

        } else if (book.isChargeByChapter()) {

        } else if (book.isChargeByBook()) {

        }
    }

	/**
	 * Clears chargeInfo, then keeps the first loaded option whose chargeChapters equals the
	 * selected scope's count. It returns null, leaving chargeInfo null, when the list is empty, no
	 * scope is selected or no count matches. Example: a scope count of 10 against options of 1, 10
	 * and 50 chapters picks the 10-chapter option.
	 */
	final ChaptersChargeInfo findChargeInfo() {
		chargeInfo = null;
		if (ListUtils.isEmpty(chargeInfoList)) return null;
		for (ChaptersChargeInfo info : chargeInfoList) {
			if (selectedScope != null && selectedScope.count == info.chargeChapters) {
				chargeInfo = info;
				break;
			}
		}
		return chargeInfo;
	}

    private void updateVt9Panel() {
        vt9Panel.setVisibility(book.isVt9Book() ? View.VISIBLE : View.GONE);
    }

    private void updateScopeGridVisibility() {
        if (book.isChargeByChapter()) {
            scopeGrid.setVisibility(View.VISIBLE);
        } else {
            scopeGrid.setVisibility(View.GONE);
        }
    }

	/**
	 * Picks a regular price and a promotion price, held in the local originalPrice and parsed with
	 * -1 as fallback, then shows the regular one. Per-book charging reads the book's prices.
	 * Per-chapter charging reads chargeInfo's totals, or without chargeInfo the book's prices for
	 * vt9 books and the chapter's otherwise. Any other mode shows 0. Example: price "30" with
	 * promotion "24" gives finalPrice 24 with 30 struck through; a blank promotion gives -1, so
	 * finalPrice is 30.
	 */
	private void updatePriceViews(ChaptersChargeInfo chargeInfo) {
        float price = 0;
        float originalPrice = 0;
        //更新文本, 价格, 划线
        if (book.isChargeByBook()) {
            priceLabel.setText(R.string.book_price_label);
            price = NumberUtils.parseFloat(book.price, 0);
            originalPrice = NumberUtils.parseFloat(book.promotionPrice, -1);

        } else if (book.isChargeByChapter()) {
            priceLabel.setText(R.string.pay_price_text);
            if (chargeInfo == null) {
                if (book.isVt9Book()) {
                    price = NumberUtils.parseFloat(book.price, 0);
                    originalPrice = NumberUtils.parseFloat(book.promotionPrice, -1);
                } else {
                    price = NumberUtils.parseFloat(chapter.price, 0);
                    originalPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1);
                }
            } else {
                price = NumberUtils.parseFloat(chargeInfo.totalPrice, 0);
                originalPrice = NumberUtils.parseFloat(chargeInfo.totalPromotionPrice, -1);
            }

        } else {
            if (book.isFree()) {
            }
            price = 0;
        }

        this.originalPrice = price;
        if (book.isVt9Book()) {
            priceText.setText(getString(R.string.pay_price_vt9_value, price));
        } else {
            priceText.setText(getString(R.string.pay_price_value, price));
        }

        if (originalPrice != -1 && price != originalPrice) {
            this.finalPrice = originalPrice;
            // setFlags replaces the paint flags, so the else branch clears the strike-through on a
            // later redraw.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            originalPriceText.setVisibility(View.VISIBLE);
            if (book.isVt9Book()) {
                originalPriceText.setText(getString(R.string.pay_price_vt9_value, originalPrice));
            } else {
                originalPriceText.setText(getString(R.string.pay_price_value, originalPrice));
            }
        } else {
            this.finalPrice = price;
            priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            originalPriceText.setVisibility(View.GONE);
        }
	}

    /**
     * Resets balance to 0 on each redraw, so a missing account or blank balance shows 0. Vt9 books
     * read the vt9 balance and other books the main balance. The text turns the theme color when
     * the balance is below finalPrice, so updatePriceViews must run first.
     */
    private void updateBalance() {
        balance = 0;
        if (AppConfigUtil.account != null && !StringUtils.isBlank(AppConfigUtil.account.getBalance())) {
            if (book.isVt9Book()) {
                balance = NumberUtils.parseFloat(AppConfigUtil.account.getVt9Balance(), 0);
            } else {
                balance = NumberUtils.parseFloat(AppConfigUtil.account.getBalance(), 0);
            }
        }

        if (book.isVt9Book()) {
            balanceText.setText(getString(R.string.pay_vt9_now_balance, balance));
        } else {
            balanceText.setText(getString(R.string.pay_now_balance, balance));
        }

        if (balance >= finalPrice) {
            balanceText.setTextColor(getResources().getColor(R.color.gray_3));

        }
        else {
            balanceText.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    /**
     * For per-chapter books, a scope of more than one chapter hides the auto-buy box while keeping
     * its space and shows the batch hint. One chapter or no scope does the reverse. For other
     * books both views are hidden entirely.
     */
    private void updateBatchViews() {
        //更新自动买
        if (book.isChargeByChapter()) {
            if (selectedScope != null && selectedScope.count > 1) {
                autoBuyCheck.setVisibility(View.INVISIBLE);
                batchHintView.setVisibility(View.VISIBLE);
            } else {
                autoBuyCheck.setVisibility(View.VISIBLE);
                batchHintView.setVisibility(View.INVISIBLE);
            }
        } else {
            autoBuyCheck.setVisibility(View.GONE);
            batchHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the recharge label when the balance is below finalPrice, and otherwise a buy label,
     * the whole-book one for per-book charging. BuyOrderCallback also calls it to replace the
     * paying text after an error.
     */
    final void updateButtonText() {
        //更新按钮
        if (balance >= finalPrice) {
            if (book.isChargeByBook()) {
                payButton.setText(R.string.pay_buy_all_book);
            } else {
                payButton.setText(R.string.pay_buy);
            }
        } else {
            payButton.setText(R.string.recharge_pay);
        }
    }

	/**
	 * The close and dismiss paths end here, so the caller gets RESULT_OK with the order after a
	 * success and RESULT_CANCELED otherwise. setResult has to run before super.finish.
	 */
	@Override
    public void finish() {
        if (orderResult != null) {
            Intent data = new Intent();
            data.putExtra("result_order", orderResult);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
	}

    /**
     * Reloads the balance each time the screen returns to the front, for example after coming back
     * from recharging.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchBalance(null);
    }

    void onCloseRequested() {
        finish();
    }

    /**
     * Uses the balance and finalPrice from the last redraw, and an equal balance counts as enough.
     * A shortfall opens the recharge screen, vt9 or regular; after a successful recharge
     * PayActivityResultListener reloads the balance and this method runs again.
     */
    void onPayClick() {
		if (balance < finalPrice) {
            final ActivityResultListener listener = new PayActivityResultListener(this);
            if (book.isVt9Book()) {
                RechargeLauncher.startVt9Recharge(this, this, listener, activityInfo);
            } else {
                RechargeLauncher.startRecharge(this, this, listener, activityInfo);
            }
		} else {
			submitOrder();
		}
	}

    /**
     * Vt9 pays one chapter by its index; a scope of 1 pays one chapter; a larger scope pays
     * chargeInfo.chargeChapters from chapterId, so chargeInfo must be set; no scope orders by
     * chapter id. The click is logged first, which sets the amount and count the order carries;
     * errors are printed.
     */
    private void submitOrder() {
        final BuyOrderCallback callback = new BuyOrderCallback(this);
        try {
            reportPayEvent(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (book.isVt9Book()) {
                payType = 1;
                ChapterPayRequest request = new ChapterPayRequest(book, chapter, "1", payAmount, isPayByPlay);
                int count = BookChapterManager.getInstance().getChapterIndex(book.getBookId(), book.isVt9Book(), chapter.getChapterId());
                new ChapterPayTask(callback, request).pay(book, chapter, count);
            } else if (selectedScope != null) {
                if (selectedScope.count == 1) {
                    payType = 1;
                    final ChapterPayRequest request = new ChapterPayRequest(book, chapter, "1", payAmount, isPayByPlay);
                    new OrderPayTask(callback, request).payChapter(book, chapter);
                } else {
                    // For a batch, payType takes the batch's chapter count for the charge stats.
                    payType = chargeInfo.chargeChapters;
                    final ScopePayRequest request = new ScopePayRequest(book, chargeNum, payAmount);
                    new OrderPayTask(callback, request).payBatch(book, String.valueOf(chapterId), chargeInfo.chargeChapters);
                }
            } else {
                payType = 0;
                final ScopePayRequest request = new ScopePayRequest(book, chargeNum, payAmount);
                new OrderPayTask(callback, request).payByChapterId(book, String.valueOf(chapterId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves like onCloseRequested: both go through finish and return the current orderResult.
     */
    void onDismissRequested() {
        finish();
    }

}
