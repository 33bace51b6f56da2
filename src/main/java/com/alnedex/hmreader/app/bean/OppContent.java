/*
 * Wraps one item placed in an operation slot, either an advert or an activity, and turns a click
 * on it into the matching action. handleClick does nothing for adverts; for activities it records
 * the click and then, by OppAct.type, joins the activity through ParticipateOppActManager, opens a
 * book page or the reader, opens a web page, starts recharge or login, or launches, installs or
 * downloads an app. getIBookView and getCallback build the asynchronous callbacks those paths use,
 * capturing the context given at click time. isSameObject and generateId identify items by their
 * advert and activity ids.
 */
package com.alnedex.hmreader.app.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.controller.BookDetailActivity;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.book.loader.BookDetailInfoLoader;
import com.alnedex.hmreader.app.book.view.IBookView;
import com.alnedex.hmreader.app.common.controller.WebViewActivity;
import com.alnedex.hmreader.app.mine.controller.LoginHelper;
import com.alnedex.hmreader.app.mine.controller.RechargeLauncher;
import com.alnedex.hmreader.app.mine.manager.OppContentStatistics;
import com.alnedex.hmreader.app.mine.manager.ParticipateOppActManager;
import com.alnedex.hmreader.app.mine.view.ParticipateOppActCallback;
import com.alnedex.hmreader.common.base.ActivityResultListener;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.db.BuyRecordManager;
import com.alnedex.hmreader.common.util.AppConfigUtil;
import com.alnedex.hmreader.common.util.DialogHelper;
import com.alnedex.hmreader.common.util.DownloadHelper;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.io.File;

public class OppContent {

    /**
     * Values compared with type; handleClick ignores an item of any other type.
     */
    public static int TYPE_OPP_CONTENT_ADVERT = 0x01;//广告
    public static int TYPE_OPP_CONTENT_ACTIVITY = 0x02;//活动
    public int type;
    public Advert advert;
    public OppAct activity;
    public long lastReadTime;//阅读后更新的时间
    /**
     * Starts true for every new item.
     */
    public boolean isShow = true;

    /**
     * The guide type casts context to BaseActivity without a check, so other Context kinds fail
     * there; the other types accept any Context. listener is notified only after a successful
     * check-in or gift join whose giftType is 1.
     */
    public void handleClick(final Context context, final SetOnParticipateOppActListener listener) {
        if (type == OppContent.TYPE_OPP_CONTENT_ADVERT) {
        } else if (type == OppContent.TYPE_OPP_CONTENT_ACTIVITY) {
            // A null activity skips everything, including the click record.
            if (activity != null) {
                // Carries code as the activity id in text and name as the title into every opened
                // screen; all other fields stay at their defaults.
                final ActivityInfo activityInfo = new ActivityInfo();
                activityInfo.setCode(String.valueOf(activity.id));
                activityInfo.setName(activity.title);
                new OppContentStatistics().recordClick(this);

                // Brand promotion and any unknown type code fall through every branch and do
                // nothing beyond the click record.
                int activityType = activity.type;

                String startUrl = activity.linkUrl;
                // Check-in and gift types share one path: join with the device id and activity id,
                // with the result handled by getCallback.
                if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_SIGN) {//签到
                    ParticipateOppActManager participateOppActManager = new ParticipateOppActManager(getCallback(context, listener));
                    participateOppActManager.participate(IflyHelper.getDeviceId(context), activity.id);
                } else if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_BOOKS) {//书籍推荐
                    // content is the book reference; the detail type opens the book page, and any
                    // other bookRecType loads the book and goes straight to reading via
                    // getIBookView.
                    if (activity.bookRecType == OppAct.BOOK_REC_TYPE_DETAIL) {
                        BookDetailActivity.start(context, activity.content, activityInfo);
                    } else {
                        BookDetailInfoLoader bookDetailInfoLoader = new BookDetailInfoLoader(getIBookView(context, activityInfo));
                        bookDetailInfoLoader.loadBookDetail(activity.content);
                    }
                } else if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_SPECIAL) {//专题
                    // Blank links do nothing. A link not starting with "http" goes through
                    // getAbsoluteLinkUrl, e.g. "topic/1" is resolved while a value beginning with
                    // https is used as is.
                    if (!StringUtils.isBlank(startUrl)) {
                        if (!startUrl.startsWith("http")) {
                            startUrl = AppConfigUtil.getAbsoluteLinkUrl(startUrl);
                        }
                        WebViewActivity.startWebViewWithActivity(context, activity.title, startUrl, "", String.valueOf(activity.id), activityInfo);
                    }
                } else if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_GUIDE) {//引流
                    // Only the link values "recharge" and "login" act; others do nothing, and a
                    // null linkUrl throws NullPointerException at equals. Both results are only
                    // logged.
                    final BaseActivity baseActivity = (BaseActivity) context;
                    if (startUrl.equals("recharge")) {
                        RechargeLauncher.startRecharge(baseActivity, baseActivity, new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    Logging.i("OppContent", "LogUtils message Recharge Success");
                                }
                            }
                        }, activityInfo);
                    } else if (startUrl.equals("login")) {
                        LoginHelper.login((Activity) context, baseActivity, new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    if (IflyHelper.isDebug()) {
                                        Logging.i("OppContent", "LogUtils message Login Success");
                                    }
                                }
                            }
                        }, null, activityInfo);
                    }
                } else if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_H5) {//H5 Link
                    // Unlike the special type, the link is passed raw, with no blank check and no
                    // resolution.
                    WebViewActivity.startWebViewWithActivity(context, activity.title, startUrl, "", String.valueOf(activity.id), activityInfo);
                } else if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_GIFTS) {//游戏礼包
                    ParticipateOppActManager participateOppActManager = new ParticipateOppActManager(getCallback(context, listener));
                    participateOppActManager.participate(IflyHelper.getDeviceId(context), activity.id);
                } else if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_APPLICATION) {//游戏下载 应用下载
                    // Example: linkContent "a.b" and id 7 give file name "a.b7" and package name
                    // "a.b". Checks run in order: an installed app is launched by deepLink, else a
                    // finished download is installed from externalCacheDir/temp/fileName, else a
                    // download starts, but only on Wi-Fi; otherwise nothing happens.
                    String apkUrl = AppConfigUtil.getAbsoluteUrl(activity.linkUrl);
                    String fileName = activity.linkContent + activity.id;
                    String packageName = activity.linkContent;
                    boolean isDownloaded = DownloadHelper.isDownloaded(context, apkUrl, fileName);
                    if (IflyHelper.isInstalled(context, packageName)) {//已安装本应用，直接启动
                        IflyHelper.deepLinkStartActivity(context, activity.deepLink);
                    } else if (isDownloaded) {//下载完成,直接点击安装
                        File path = new File(context.getExternalCacheDir(), "temp");
                        File saveFile = new File(path, fileName);
                        DownloadHelper.install(context, saveFile);
                    } else if (IflyHelper.isWifiConnect(context)) {
                        if (IflyHelper.isDebug()) {
                            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
                        }
                        DownloadHelper.download(context, apkUrl, fileName, true, true, true, null);
                    }
                } else if (activityType == OppAct.TYPE_OPPACT_ACTIVITY_BRAND_PROMOTION) {//品牌推广
                }

            }
        }
    }

    /**
     * On success, prefers the purchase record found by activity.content over the freshly loaded
     * book, stamps it as read now and visible, saves it and opens the reader with the given
     * activityInfo, then records statistics event 4. activity is read when the callback fires, not
     * when it is built. Start, end and failure are ignored.
     */
    public IBookView getIBookView(final Context context, final ActivityInfo activityInfo) {
        return new IBookView() {
            @Override
            public void onLoadBookInfoStart() {
            }

            @Override
            public void onLoadBookInfoSuccess(BookDetailInfo book) {
                Book bookInfo = book.getBook();
                Book buyBook = BuyRecordManager.getInstance().findBook(activity.content);
                if (buyBook == null) {
                    buyBook = bookInfo;
                }
                if (buyBook != null) {
                    buyBook.setLastReadTime(System.currentTimeMillis());
                    buyBook.setVisibility(true);
                }
                BuyRecordManager.getInstance().saveBook(buyBook);
                BookReadActivity.startReadWithInfo(context, buyBook, "from_book_detail", activityInfo);
                OppContentStatistics.recordEvent(4, OppContent.this);
            }

            @Override
            public void onLoadBookInfoFailure(IflyException exception) {
            }

            @Override
            public void onLoadBookInfoEnd() {

            }

        };

    }

    @Override
    public String toString() {
        return "OppContent{" +
                "type=" + type +
                ", advert=" + advert +
                ", activity=" + activity +
                ", lastReadTime=" + lastReadTime +
                '}';
    }

    /**
     * 广告、活动同样的认为是同一个内容
     */
    public boolean isSameObject(OppContent oppContent) {
        // The parts present on this item decide the test, and the argument may carry extra parts:
        // one with advert 3 only matches one with advert 3 and activity 5, while the reverse call
        // returns false because that side needs both ids to match. An item with neither part
        // matches nothing, and a null argument throws NullPointerException.
        if (this.advert != null && this.activity != null) {
            return oppContent.advert != null && oppContent.activity != null
                    && this.advert.id == oppContent.advert.id && this.activity.id == oppContent.activity.id;
        } else if (this.advert != null) {
            return oppContent.advert != null && this.advert.id == oppContent.advert.id;
        } else if (this.activity != null) {
            return oppContent.activity != null && this.activity.id == oppContent.activity.id;
        } else {
            return false;
        }
    }

    /**
     * Fired by getCallback after a successful join whose giftType is 1.
     */
    public interface SetOnParticipateOppActListener {
        void onParticipateOppActListener();
    }

    /**
     * Builds the key from the argument, not from this item: advert 3 with no activity gives
     * "advert#3;activity#", and an item with neither part gives "advert#;activity#".
     */
    public String generateId(OppContent oppContent) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("advert#");
        if (oppContent.advert != null) {
            buffer.append(oppContent.advert.id);
        }
        buffer.append(";");
        buffer.append("activity#");
        if (oppContent.activity != null) {
            buffer.append(oppContent.activity.id);
        }
        return buffer.toString();
    }

    /**
     * Success acts only when the info is non-null and giftType is 1: it shows a countdown dialog
     * with giftAmount as text, then notifies listener if one was given. Failure shows the
     * exception message as a toast, and a null exception is ignored.
     */
    public ParticipateOppActCallback getCallback(final Context context, final SetOnParticipateOppActListener listener) {
        return new ParticipateOppActCallback() {

            @Override
            public void onParticipateOppActSuccess(ParticipateOppActInfo participateOppActInfo) {
                if (participateOppActInfo != null) {
                    if (participateOppActInfo.giftType == 1) {
                        String amount = String.valueOf(participateOppActInfo.giftAmount);
                        DialogHelper.showCountdownDialog(context, amount, R.drawable.activityresult, null);
                        if (listener != null) {
                            listener.onParticipateOppActListener();
                        }
                    }
                }
            }

            @Override
            public void onParticipateOppActFailed(IflyException exception) {
                if (exception != null) {
                    ToastHelper.show(context, exception.getMessage());
                }
            }
        };
    }

}
