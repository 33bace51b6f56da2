/*
 * Shows a book's detail page in a custom WebView, wrapped in a pull-to-refresh frame whose header
 * serves as a loading spinner. onCreate wires up the title bar, web view and frame from intent
 * extras. For the "BOOKDETAIL" type it seeds reading state from the bookshelf and starts a
 * book-info sync, then always starts the page download. Download, page-load and sync callbacks
 * come into nested static classes, which post Messages through Dispatch to MessageHandler on the
 * UI thread. Message 10202 starts the spinner, 10300 loads a URL, 10203 stops the spinner and
 * 10204 shows a toast. Synced fields end up in a Book placed in BookManager's cache.
 */
package com.obvelia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.Book;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.page.PageDownloader;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.Logging;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.StringIds;
import unnamed.TitleViewActionListener;
import unnamed.WebActionListener;

/**
 * 书籍详情界面
 */
public class ObveLiaBookDetailActivity extends ObveLiaBaseActivity implements WebActionListener,
    TitleViewActionListener {

  /**
   * Used both as the Dispatch tag for every posted message and as the log tag in BookInfoObserver.
   */
  static final String TAG                  = ObveLiaBookDetailActivity.class.getSimpleName();
  /**
   * Points at the most recently created detail screen. It is set in onCreate and reset in
   * onDestroy.
   */
  public static ObveLiaBookDetailActivity instance         = null;
  /**
   * Set in onCreate when the pending request URL is the plugin login template; read in
   * onWebViewAction action 1 to write the relogin flag and restart the push service.
   */
  public boolean     reloginRequired       = false;
  private String     type                  = null;
  private String     bookId                = null;
  /**
   * These three start from the matching bookshelf entry when one exists; otherwise they keep these
   * defaults.
   */
  private boolean    readToFinalPage       = false;              // 是否读完
  private boolean    hasUpdate             = false;              // 是否有更新
  private int        bookmarkOffset        = -1;                 // 阅读位置

  /**
   * Book fields below are written by BookInfoObserver from the sync response and read by
   * updateCacheBook.
   */
  String name = null;
  String author = null;
  String feeChapter = null;
  String latestChapterIndex = null;
  int chapterCount = 0;
  String coverUrl = null;
  boolean serial = false;   //bookType为2
  boolean over = false;       //isOver为1时完结
  String data = null;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutIds.activityBookDetail);
    instance = this;

    // The static pending URL is used once: checked against the login template, bound to this
    // context, then cleared so a later screen does not pick it up again.
    if (null != ServerInterface.currRequestUrl) {
      if (ServerInterface.currRequestUrl.equals(VersionInfo.PLUGIN_SERVER_URL
          + "template/user/login.vhtml")) {
        reloginRequired = true;
      }

      ServerInterface.SetContextUrlInfo(this, ServerInterface.currRequestUrl, false);
      ServerInterface.currRequestUrl = null;
    }

    getWindow().setBackgroundDrawableResource(DrawableIds.windowBackground);
    Bundle bundle = getIntent().getExtras();
    String strReward = bundle.getString("loginReward");

    // 判断登录后是否奖励
    boolean bReward = strReward != null && strReward.equals("1");

    ObveLiaTitleView pluginTitleView = (ObveLiaTitleView) findViewById(ResourceIds.titleView);
    if (pluginTitleView != null) {
      pluginTitleView.setTitleViewListener(this);
      pluginTitleView.setStyle(1,
          DrawableIds.titleButtonNormal, DrawableIds.titleButtonPressed);
    }

    // Forces the title bar height to the DimenIds value, whatever the layout declares.
    RelativeLayout relativeLayoutTitle = (RelativeLayout) pluginTitleView.findViewById(ResourceIds.titleLayout);
    ViewGroup.LayoutParams layoutParams = relativeLayoutTitle.getLayoutParams();
    layoutParams.height  = (int) DimenIds.titleBar.height;

    webView = (CustomWebView) findViewById(ResourceIds.webView);
    webView.setWebviewHandler(pageLoadHandler);

    //取WebView数据
    String contenturl = null;
    if (webView != null) {
      // 初始化WebView数据
      webView.initCustomData(this);
      webView.SetDelegate(this);

      // 判断是否要奖励，设置奖励的标志
      if (bReward) {
        webView.pageType = 1;
      }

      if (pluginTitleView != null) {
        webView.titleView = pluginTitleView;
      }

      String contentname = bundle.getString("contentname");
      if (webView.titleView != null && contentname != null) {
        webView.titleView.setTitle(contentname, 0, 0, false);
      }

      contenturl = bundle.getString("contenturl");
      // The same contenturl is passed to PageDownloader at the end of onCreate.
      webView.setCurrPageUrl(contenturl);

      String openNewPage = bundle.getString("openNewPage");
      // Only the string "false", in any letter case, turns off opening new pages; a missing or
      // other value keeps the web view's default.
      if (openNewPage != null && openNewPage.equalsIgnoreCase("false")) {
        webView.openNewPage = false;
      }
    }

    //下拉刷新
    mPtrFrame = (PtrClassicFrameLayout) findViewById(ResourceIds.ptrFrame);
    mPtrFrame.setLastUpdateTimeRelateObject(this);
    // This handler refuses every user-started pull, so the header appears only through the
    // autoRefresh calls in MessageHandler.
    mPtrFrame.setPtrHandler(new NoPullRefreshHandler(this));

    MaterialHeader header = new MaterialHeader(this);
    header.setColorSchemeColors(new int[]{Color.parseColor("#fd9827"),
        Color.parseColor("#9aca41"), Color.parseColor("#fecb2f")});
    header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    header.setPadding(0, 30, 0, 30);
    header.setPtrFrameLayout(mPtrFrame);
    mPtrFrame.setHeaderView(header);
    // Keeps the header visible while loading, ignores sideways drags and pins the content so the
    // page does not shift under the spinner.
    mPtrFrame.setKeepHeaderWhenRefresh(true);
    mPtrFrame.disableWhenHorizontalMove(true);
    mPtrFrame.setPinContent(true);
    mPtrFrame.addPtrUIHandler(new PullUiHandler(this));

    // Registering the header as a UI handler lets it animate with the frame's state changes.
    mPtrFrame.addPtrUIHandler(header);
    // After 50 ms message 10202 calls autoRefresh, which shows the spinner until a 10203 message
    // calls refreshComplete.
    sendDelayedMessage(10202);

    type = bundle.getString("TYPE");
    bookId = bundle.getString("pageparam");

    // Only the book detail type reads shelf state and syncs book info; any other type clears the
    // cached book instead.
    if (null != type && type.equals("BOOKDETAIL")) {   //书籍详情界面
      if (bookId != null) {
        try {
          // Any exception here, including one from a null shelf, is caught, so the screen still
          // opens with the default reading state.
          BookItemInfo cachedBook = ObveLiaMainActivity.bookshelf.findBookItem(bookId);
          if (null != cachedBook) {
            this.bookmarkOffset = cachedBook.getBookmarkOffset();
            this.readToFinalPage = cachedBook.isReadToFinalPage();
            this.hasUpdate = cachedBook.isToShowUpdateStauts();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // 同步图书信息
        BookManager.getInstance().syncBookBaseInfo(syncObserver, bookId, 0L);
      }
    } else {
      if (webView != null) {
        // Hardware acceleration is turned off only for pages that are not book details.
        webView.disableHardwareAcc();
      }

      // 清除缓存数据
      BookManager.getInstance().setCacheBook(null);
    }

    // 下载页面
    PageDownloader.getInstance().downloadWebPage(downloadObserver, contenturl);
  }

  /**
   * Field initializers run when the activity object is built, before onCreate, so these observers
   * and handlers exist when onCreate uses them.
   */
  IObserver downloadObserver = new PageDownloadObserver(this);

  PageLoadStateHandler pageLoadHandler = new PageLoadHandler(this);

  /**
   * Both helpers post with a 50 ms delay on the UI thread; sendLoadUrlMessage below posts with no
   * delay.
   */
  private void sendDelayedMessage(int message) {
    Message msg = new Message();
    msg.what = message;
    Dispatch.getInstance().sendMessageDelayedUiThread(msg, 50L, TAG, messageHandler);
  }

  private void sendDelayedMessageWithObject(int message, Object obj) {
    Message msg = new Message();
    msg.what = message;
    msg.obj = obj;
    Dispatch.getInstance().sendMessageDelayedUiThread(msg, 50L, TAG, messageHandler);
  }

  private void sendLoadUrlMessage(String obj) {

    Message msg = new Message();
    msg.what = 10300;
    msg.obj = obj;
    Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0L, TAG, messageHandler);
  }

  HandleListener messageHandler = new MessageHandler(this);

  IObserver syncObserver = new BookInfoObserver(this);

  /**
   * Merges the synced fields with the shelf-derived read and update flags into a new Book and
   * replaces BookManager's cached book; called after each successful sync parse.
   */
  final void updateCacheBook(){
    Book book = new Book();
    book.setId(bookId);
    book.setName(name);
    book.setAuthor(author);
    book.setChapterListSize(chapterCount);
    book.setFeeChapterIndex(feeChapter);
    book.setCoverUrl(coverUrl);
    book.setData(data);
    book.setSerial(serial);
    book.setOver(over);
    book.setReadToFinalPage(this.readToFinalPage);
    book.setHasUpdate(this.hasUpdate);
    book.setLatestChapterIndex(latestChapterIndex);

    BookManager.getInstance().setCacheBook(book);
  }

  @Override
  public void onWebViewAction(CustomWebView view, int actionType) {
    switch (actionType) {
      case 1:
        if (reloginRequired) {
          // commit writes the flag synchronously, before the service restart and finish that
          // follow.
          SharedPreferences relogin = getSharedPreferences("relogin", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = relogin.edit();
          editor.putBoolean("relogin", true);
          editor.commit();

          // The push service is always stopped and is restarted only when pushSwitch is 1; a
          // missing value reads as 0 and leaves it stopped.
          Intent pushService = new Intent(this, PushService.class);
          stopService(pushService);
          SharedPreferences share = this.context.getSharedPreferences(
              "PushState", Context.MODE_PRIVATE);
          int pushSwitch = share.getInt("pushSwitch", 0);
          if (pushSwitch == 1) {
            startService(pushService);
          }
        }

        this.finish();
        break;
      case 2:
        ObveLiaTitleView pluginTitle = (ObveLiaTitleView) findViewById(ResourceIds.titleView);
        if (pluginTitle != null) {
          pluginTitle.setButtonVisible(1, false);
          pluginTitle.invalidate();
        }
        break;
    }
  }

  // TitleViewActionListener 使用该监听器处理点击事件
  @Override
  public void doTitleViewAction(ObveLiaTitleView titleView, int buttonTag) {
    switch (buttonTag) {
      case 1:
        // When the web view's canGoBack flag is true the screen closes; otherwise the page's own
        // goBack() script handles the step back.
        if (webView.canGoBack) {
          KeyboardUtil.hide(this);
          finish();
        } else {
          webView.loadUrl("javascript:goBack()");
        }
        break;
      default:
        break;
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request 100 returning result 200 tells the web view to continue with the paid chapter.
    if ((requestCode == 100) && (resultCode == 200)) {
      // 阅读付费章节
      webView.onActivityResultToBookReadFeeChapter();
    }
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without adding any items.
    return true;
  }

  public void onDestroy() {
    // The context URL binding set in onCreate is released here.
    ServerInterface.SetContextUrlInfo(this, null, false);
    // Cleared only when it still points at this screen, so a newer detail screen that replaced it
    // keeps its reference.
    if (instance == this) {
      instance = null;
    }
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Behaves like title button 1: with canGoBack false the key is consumed and the page script
    // handles it; otherwise the default back handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack) {
      try {
        webView.loadUrl("javascript:goBack()");
      } catch (Exception e) {
        e.printStackTrace();
      }

      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public void onPause() {
    // Page end and page start use the same page name, so each visible period is reported as one
    // pair.
    FlowerCollector.onPageEnd("PAGE_BOOK_DETAIL");
    super.onPause();
  }

  public void onResume() {
    notify_conn();
    super.onResume();

    FlowerCollector.onPageStart("PAGE_BOOK_DETAIL");
  }

  /**
   * Pull handler that never permits a manual refresh and does nothing if one begins.
   */
  static class NoPullRefreshHandler
      implements PtrHandler {

    final ObveLiaBookDetailActivity activity;

    NoPullRefreshHandler(ObveLiaBookDetailActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
      return false;
    }
  }

  /**
   * Frame UI callbacks: each reset of the header is counted in pullCount, and preparing a refresh
   * sets the activity title.
   */
  static class PullUiHandler
      implements PtrUIHandler {

    final ObveLiaBookDetailActivity activity;

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator refreshState) {

    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
      pullCount++;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
      activity.setTitle("GuGu");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    private int pullCount;

    PullUiHandler(ObveLiaBookDetailActivity activity) {
      this.activity = activity;
      pullCount = 0;
    }
  }

  /**
   * Receives the page download outcome on the downloader's side and hands UI work to
   * MessageHandler through messages.
   */
  static class PageDownloadObserver
      implements IObserver {

    final ObveLiaBookDetailActivity activity;

    @Override
    public void onError(int errorCode) {
      // On failure the spinner is stopped and the failure text is toasted; the text is resolved
      // here, before the message is posted.
      activity.sendDelayedMessage(10203);
      activity.sendDelayedMessageWithObject(10204,
          activity.context.getString(StringIds.pageDownloadFailed));
    }

    @Override
    public void onResult(Result result) {
      // Only state 4096 is acted on; every other state is ignored.
      switch (result.getState()) {
        case 4096: {
          // The page file path is read from the downloader singleton at callback time and loaded
          // with no delay.
          activity.sendLoadUrlMessage(PageDownloader.getInstance().getPageFile());
          break;
        }
        default:
          break;
      }
    }

    @Override
    public void onStart() {
    }

    PageDownloadObserver(ObveLiaBookDetailActivity activity) {
      this.activity = activity;
    }
  }

  /**
   * Each finished page load stops the header spinner through message 10203.
   */
  static class PageLoadHandler extends PageLoadStateHandler {

    final ObveLiaBookDetailActivity activity;

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      activity.sendDelayedMessage(10203);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    PageLoadHandler(ObveLiaBookDetailActivity activity) {
      this.activity = activity;
    }
  }

  /**
   * Runs on the UI thread and is the only place the posted codes touch views.
   */
  static class MessageHandler implements HandleListener {

    final ObveLiaBookDetailActivity activity;

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        default:
          break;

        case 10202: {
          activity.mPtrFrame.autoRefresh();
          break;
        }
        case 10300: {
          // The spinner is restarted before the URL check, so a null or empty path returns with
          // the spinner still shown.
          activity.mPtrFrame.autoRefresh();
          String url = (String) msg.obj;
          if (url == null || url.length() == 0) {
            return;
          }
          activity.webView.loadUrl(url);
          break;
        }
        case 10203: {
          activity.mPtrFrame.refreshComplete();
          break;
        }
        case 10204: {
          String toastText = String.valueOf(msg.obj);
          // Any object is turned into text with String.valueOf and shown for 1000 ms.
          ToastUtil.showToast(activity.context, toastText, 1000);
          break;
        }
      }
    }

    MessageHandler(ObveLiaBookDetailActivity activity) {
      this.activity = activity;
    }
  }

  /**
   * Parses the book-info sync response into the activity's book fields, then refreshes the cached
   * Book.
   */
  static class BookInfoObserver implements IObserver {

    final ObveLiaBookDetailActivity activity;

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onResult(Result result) {
      int state;
      state = result.getState();
      try {
        // Only state 4096 is parsed; any other state, and every error callback, leaves the fields
        // and the cache unchanged.
        if (state != 4096)
          return;
        Logging.d(ObveLiaBookDetailActivity.TAG, (new StringBuilder()).append("result = ").append(result.getJsonResult()).toString());
        JSONObject jsonObject = new JSONObject(result.getJsonResult());
        if (null != jsonObject) {
          // A missing key makes getJSONObject or getString throw JSONException, which is caught
          // below. Fields assigned before it keep their new values, but updateCacheBook is
          // skipped.
          JSONObject bodyObject = jsonObject.getJSONObject("data");
          if (null != bodyObject) {
            activity.feeChapter = bodyObject.getString("feeChapter");
            activity.latestChapterIndex = bodyObject.getString("latestChapterIndex");
            activity.name = bodyObject.getString("name");
            activity.author = bodyObject.getString("author");
            String countStr = bodyObject.getString("count");
            activity.chapterCount = Integer.valueOf(countStr);
            activity.coverUrl = bodyObject.getString("coverUrl");
            // Keeps the whole "data" object as JSON text for Book.setData.
            activity.data = bodyObject.toString();
            String bookTypeStr = bodyObject.getString("bookType");
            // For example, bookType "2" sets serial true, and "1" or any other value sets it
            // false; isOver is treated the same way with "1".
            if (null != bookTypeStr && bookTypeStr.equals("2"))
              activity.serial = true;
            else
              activity.serial = false;
            String overStr = bodyObject.getString("isOver");
            if (null != overStr && overStr.equals("1"))
              activity.over = true;
            else
              activity.over = false;
            activity.updateCacheBook();
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onStart() {
    }

    BookInfoObserver(ObveLiaBookDetailActivity activity) {
      this.activity = activity;
    }
  }
}
