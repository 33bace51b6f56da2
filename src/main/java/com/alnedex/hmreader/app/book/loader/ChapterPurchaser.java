/*
 * Coordinates buying chapters by choosing between automatic payment and the buy dialog. Each
 * deferred step is wrapped in a small Runnable or ActivityResultListener, and for Vt9 books
 * outside debug mode that step runs only from the LoginHelper.checkLogin callback. Automatic
 * payment goes through doPurchase, which prices the item and starts a pay task with an
 * AutoPayCallback. That callback and the dialog's BuyResultCallback both end by notifying listener
 * or by calling requestOrder, which loads the bought chapter through ChapterOrderer.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.pay.ChapterPayRequest;
import com.alnedex.hmreader.app.book.pay.PayListener;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.common.manager.AutoBuyManager;
import com.alnedex.hmreader.common.base.ActivityResultListener;
import com.alnedex.hmreader.common.base.ActivityStarter;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * Entry point for buying a chapter, or the whole book when it is a Vt9 book. For Vt9 books outside
 * debug mode, the purchase only goes on after LoginHelper.checkLogin reports back; other books
 * go ahead at once.
 */
public class ChapterPurchaser {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Package-visible so the helper callbacks can notify it; it may be null, and each shown caller
     * checks it before use.
     */
    ChapterLoader.ChapterPayListener listener;
    /**
     * Holds the callback of the latest requestOrder call; each new call replaces it.
     */
    private ChapterOrderer.OrderCallback buyCallback;

    public ChapterPurchaser(ChapterLoader.ChapterPayListener listener) {
        this.listener = listener;
    }

    public void startPurchase(Activity activity, ActivityStarter host, Book book, TextChapter chapter,
            int chapterIndex) {
        // The public form always passes code 0 to the private overload.
        startPurchase(activity, host, book, chapter, chapterIndex, 0);
    }

    private void startPurchase(Activity activity, ActivityStarter host, Book book, TextChapter chapter,
            int chapterIndex, int code) {

        Runnable action =
                new PurchaseRunnable(this, book, chapter, code, chapterIndex);

        boolean needVerifyLogin = book.isVt9Book() && !AppConfigUtil.isDebugMode;
        if (!needVerifyLogin) {
            action.run();
        } else {
            // RunnableResultCallback runs the action whatever result code the login check returns.
            LoginHelper.checkLogin(activity, host, new RunnableResultCallback(this, action));
        }
    }

    /**
     * 开始购买章节
     */
    public void startPurchaseWithInfo(Activity activity, ActivityStarter host, Book book, TextChapter chapter,
            int chapterIndex, boolean isVip, ActivityInfo activityInfo) {

        // isVip fills both the single flag used by the buy dialog and the isVip flag used by
        // payment.
        checkAutoBuyAndPurchase(activity, host, book, chapter, chapterIndex, isVip, isVip, activityInfo);
    }

    /**
     * 检测是否自动购买章节，如果设置了自动购买款项，则尝试自动支付，否则进入付费页面支付
     */
    private void checkAutoBuyAndPurchase(Activity activity, final ActivityStarter host, Book book,
            TextChapter chapter, int index, boolean single, boolean isVip, final ActivityInfo activityInfo) {
        // ListUtils.hasNull guards the three arguments; when it reports a null, the method returns
        // without notifying the listener.
        if (ListUtils.hasNull(activity, book, chapter)) {
            return;
        }

        //检测自动支付是否开启,如果开启就直接发起自动支付请求
        AutoBuyInfo autoBuyInfo = AutoBuyManager.getInstance().getAutoBuyInfo(book.getBookId());

        if (AutoBuyInfo.isAutoBuy(autoBuyInfo)) {
            boolean needVerifyLogin = book.isVt9Book() && !AppConfigUtil.isDebugMode;
            if (!needVerifyLogin) {
                doPurchase(activity, book, chapter, index, isVip, activityInfo);
            } else {
                // The login callback reruns doPurchase only on RESULT_OK; any other result
                // abandons the automatic payment.
                ActivityResultListener callback = new PayResultCallback(this, activity, book, chapter, index, isVip,
                        activityInfo);
                LoginHelper.checkLogin(activity, host, callback);
            }
        }
        //如果没有开启自动支付
        else {
            Runnable action = new BuyChapterRunnable(this, activity, host, book, chapter, single, index, activityInfo);

            boolean needVerifyLogin = book.isVt9Book() && !AppConfigUtil.isDebugMode;
            if (!needVerifyLogin) {
                action.run();
            } else {
                // This is also gated on RESULT_OK, so the dialog opens only after a successful
                // login check.
                ActivityResultListener callback = new ActivityResultRunner(this, action);
                LoginHelper.checkLogin(activity, host, callback);
            }
        }
    }

    /**
     * 开始支付
     */
    void doPurchase(final Activity activity, final Book book, final TextChapter chapter, final int index,
            final boolean isVip,
            ActivityInfo activityInfo) {
        float price;
        float promotionalPrice;

        // Vt9 books are priced as a whole book and others per chapter; parseFloat gets fallbacks
        // of 0 and -1, and -1 then means no promotion.
        if (book.isVt9Book()) {
            price = NumberUtils.parseFloat(book.price, 0);
            promotionalPrice = NumberUtils.parseFloat(book.promotionPrice, -1);
        } else {
            price = NumberUtils.parseFloat(chapter.price, 0);
            promotionalPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1);
        }

        final float basePrice = price;

        // Any promotion other than -1 wins: price "20" and promotion "15" give basePrice 20 and
        // payPrice 15, and a promotion of 0 gives payPrice 0.
        if (promotionalPrice != -1) {
            price = (price == promotionalPrice) ? price : promotionalPrice;
        }

        final float payPrice = price;

        ActivityInfo realInfo = activityInfo;
        PayListener payListener = new AutoPayCallback(this, book, chapter, index, payPrice, activity, basePrice,
                realInfo);

        String id = "1";
        // Declared outside the try so the catch block can log it; only the Vt9 path sets it, and
        // it does so before the pay task starts.
        String orderUrl = null;

        try {
            // String.valueOf of a float, so a price of 15 is sent as "15.0".
            String amount = String.valueOf(payPrice);
            ChapterPayRequest payRequest = new ChapterPayRequest(book, chapter, id, amount, isVip);
            if (book.isVt9Book()) {
                orderUrl = chapter.getOrderUrl();
                ChapterPayTask payTask = new ChapterPayTask(payListener, payRequest);
                payTask.pay(book, chapter, index);
            } else {
                OrderPayTask payTask = new OrderPayTask(payListener, payRequest);
                payTask.payChapter(book, chapter);
            }
        } catch (Exception e) {
            // Failures while building or starting the pay task are only logged under "error.pay";
            // the listener gets no pay error for them.
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("购买书籍/章节异常: bookid=")
                    .append(book.getBookId())
                    .append(", isVt9=")
                    .append(book.isVt9Book())
                    .append(", chapterid=")
                    .append(chapter.getChapterId())
                    .append(", index=")
                    .append(index)
                    .append(", price=")
                    .append(payPrice);

            if (orderUrl != null) {
                msgBuilder.append(", orderUrl=")
                        .append(orderUrl);
            }

            String code = "error.pay";
            Exception exception = new Exception(msgBuilder.toString(), e);
            ExceptionHandler.logException(code, exception);
        }
    }

    void requestOrder(Context context, Book book, int chapterId, int chapterIndex, OrderChapterInfo orderInfo,
            int mode) {
        ChapterOrderer orderer = ChapterOrderer.getInstance(context);

        // A fresh RequestOrderCallback is stored before loading starts, and it is handed the order
        // and mode along with the chapter's identity.
        buyCallback = new RequestOrderCallback(this, orderInfo, mode, context, book, chapterId, chapterIndex);
        orderer.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(),
                "", chapterIndex, buyCallback);
    }
}
