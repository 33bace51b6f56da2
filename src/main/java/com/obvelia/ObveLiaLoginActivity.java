/*
 * Runs the startup screen and an optional login page, then hands control to the main activity.
 * onCreate copies the intent extras into static fields, sets up SystemInfo, extracts bundled
 * resources on a first start, and builds a Handler. That Handler's arg1 codes move view swaps and
 * the exit onto the UI thread. A Timer, a polling thread or LoginController callbacks
 * (ProcessNotify) post to that Handler. The pageDownloaded flag links the registration and page
 * download callbacks to the first-start polling thread. viewType chooses the mode: 0 leaves for
 * the main screen, and 1 or 2 stack LoginPageView and LoginStateView inside contentLayout.
 */
package com.obvelia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.PageDownloadHelper;
import com.iflytek.business.common.serverinterface.PageDownloadHelper.PageDownloadDelegate;
import com.iflytek.business.common.serverinterface.RegHelper;
import com.iflytek.business.common.serverinterface.RegHelper.RegDelegate;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.response.Channels;
import com.iflytek.business.response.RegData;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DimenIds;
import unnamed.LayoutIds;
import unnamed.LoginController;
import unnamed.LoginNotifyListener;
import unnamed.LoginPageView;
import unnamed.LoginStateView;
import unnamed.PluginConstants;
import unnamed.ResourceIds;
import unnamed.ResourceTypes;
import unnamed.StartImageLoader;
import unnamed.StringIds;

public class ObveLiaLoginActivity extends ObveLiaBaseActivity implements LoginNotifyListener
{
	// 必要参数
	static String contentName = "";// 要阅读的内容名称
	/**
	 * These fields are static, so they keep the last values read from an intent that had extras.
	 * onCreate overwrites each one with whatever the bundle holds, which is null for a missing
	 * key.
	 */
	static String bookId = "";
	static String contentId = "";
	static String buyFlag = "";
	static String chapterId = "";
	static String contentUrl = "";
	static String contentType = "";
	static String feeChapterId = "";
	// "2" while the content download waits for a network
	static String downloadFlag = null;
	/**
	 * ProcessNotify declares a local variable with this name, so that method never reads or writes
	 * this field.
	 */
	public static ServerInterface serverInterface = null;
	/**
	 * Created in onCreate and released in onDestroy. Each callback that uses it checks for null
	 * first.
	 */
	private LoginController loginController = null;
	// 堆叠的布局
	LinearLayout contentLayout = null;
	// 登录页面布局
	LoginPageView loginPageView = null;
	// 登录状态显示布局
	LoginStateView loginStateView = null;
	// 当前显示控件类型（0: 启动图标，1: 登录页面，2: 登录状态显示）
	private int viewType = 0;
	// 事件处理、转发等处理
	private Handler handler = null;
	// 启动画面
	private ImageView startImageView = null;
	// 当前activity
	ObveLiaLoginActivity currentActivity = null;
	// 联网重试次数
	private int retryCount;
	/**
	 * Built in requestRegistration before the registration request starts, because the
	 * registration callback uses it to fetch the channel page.
	 */
	PageDownloadHelper pageDownloadHelper;
	// 联网更新页面是否下载完毕
	boolean pageDownloaded;
	
	// 写入推送开关
	public static void savePushSwitch(Context context)
	{
		// A value of -1 means nothing is pending. After the write it goes back to -1, so later
		// calls store nothing until SystemInfo gets a new value.
		if(SystemInfo.pushSwitch != -1){
			SharedPreferences preferences = context.getSharedPreferences(
					"PushState", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("pushSwitch", SystemInfo.pushSwitch);
			editor.commit();
			SystemInfo.pushSwitch = -1;
		}
	}
	
	// 处理启动图标
	private void initStartup()
	{
		// On the very first start, leaving the screen waits for network or the page download, up
		// to 6 s. Later starts leave after a fixed 1 s. The login page stays until the user logs in.
		if (viewType == 0 && IflySetting.getInstance().getSetting("FIRST_START") == 0)
		{
			// The flag is saved before the wait starts, so every later launch takes the one-second
			// timer path instead.
			IflySetting.getInstance().setSetting("FIRST_START", 1);
			this.waitForNetwork();
		}
		else if (viewType == 0)
		{
			scheduleTimeout();	// 延时转主界面
		}
		showStartView();
	}
	
	// 等待联网截至
	final void onLoginViewTimeout()
	{
		// Called from a Timer or worker thread, so it posts arg1 4 and lets the Handler run
		// finishToMain on the UI thread.
		Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_LOGIN_VIEW 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_LOGIN_VIEW"));

		Message message = handler.obtainMessage();
		message.arg1 = 4;
		handler.sendMessage(message);
	}
	
	private void scheduleTimeout()
	{
		// Each call makes its own Timer, which backs the single delayed exit.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask()
		{				
			public void run() 
			{
				onLoginViewTimeout();
				timer.cancel();	// its one task has run: the timer's thread ends
			}	
		};
		
		timer.schedule(timerTask, 1000);	// 延时1秒后转主界面
	}
	
	private void waitForNetwork()
	{
		Thread thread = new Thread()
		{
			public void run()
			{				
				long time = System.currentTimeMillis();
				// Checks every 100 ms for up to 6000 ms, about 60 checks. It stops early when the
				// device has no network or when a download callback has set pageDownloaded.
				while(System.currentTimeMillis() - time < 6000)
				{
					if (IflyHelper.isConnectNetwork(context) == false)	// 无网络
					{
						break;
					}
					if (pageDownloaded == true)	// 在联网后，资源页面下载完毕
					{
						break;
					}
					
					try
					{
						Thread.sleep(100);
					} 
					catch (InterruptedException e)
					{
						// An interrupt is only logged. The loop goes on until the time runs out or
						// a break condition holds.
						e.printStackTrace();
					}
				}
				// Runs after every way out of the loop, so the first start always ends in an exit
				// request.
				onLoginViewTimeout();
			}				
		};
		thread.start();
	}
	
	// 显示使用网络流量通知
	final void checkNetworkDialog()
	{
		boolean willNotify = false;
		String showNetworkDialog = getString(StringIds.NETWORK_DIALOG_FLAG);
		// The dialog is shown only when the configured flag is "1" and the "showUseNetworkDialog"
		// key was never stored. Handler case 5 shows it after 500 ms and then continues or leaves.
		if (showNetworkDialog != null && showNetworkDialog.equals("1"))	// 根据配置，显示通知
		{
			SharedPreferences preferences = getSharedPreferences("LLRead", MODE_PRIVATE);
			if (preferences.getString("showUseNetworkDialog", null) == null)	// 从来没有通知
			{
				willNotify = true;
				Message message = handler.obtainMessage();
				message.arg1 = 5;
				handler.sendMessageDelayed(message, 500);				
			}
		}
		if (willNotify == false)
		{
			showStartView();
		}
	}
	
	// 显示启动图标
	final void showStartView()
	{
		// Both initStartup and the accepted network dialog end here. The startup screen starts
		// registration, and any other viewType builds a new LoginPageView and adds it to the
		// stack.
		if (viewType == 0)	// 启动图标
		{
			if (loginController != null)
			{
				//联网获取资源更新页面
				requestRegistration();
			}
		}
		else	// 登录页面
		{
			loginPageView = new LoginPageView(this);
			if (loginPageView != null && loginPageView.view != null)
			{
				contentLayout.addView(loginPageView.view);
			}
		}
	}
	
	// 联网获取资源更新页面
	private void requestRegistration()
	{
		//页面下载
		pageDownloadHelper = new PageDownloadHelper(this, new PageDownloadDelegate() 
		{	
			@Override
			public void onNotify(int errCode, int cmdErrCode, String cmdErrInfo) 
			{
				// Codes -1 and 0, failure and success, both set pageDownloaded, which ends the
				// first-start wait. Any other code leaves the wait running.
				switch (cmdErrCode) 
				{
					case -1:
						Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_LOGIN_PAGE_DOWNLOAD ERROR 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_LOGIN_PAGE_DOWNLOAD"));
						pageDownloaded = true;
						break;
					case 0:
						Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_LOGIN_PAGE_DOWNLOAD 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_LOGIN_PAGE_DOWNLOAD"));
						pageDownloaded = true;
						break;

					default:
						break;
				}
				
			}
		});
		
		//注册
		RegDelegate regDeLegate = new RegDelegate() 
		{	
			@Override
			public void onNotify(int errCode, String cmdErrInfo) 
			{
				// Only errCode 0 is handled. The reply is parsed as JSON, and only the first
				// channel's URL is downloaded into PluginConstants.CACHE_DIR with the ".cache"
				// suffix. A null or empty channel list, or an empty URL, skips the download.
				if(errCode == 0)
				{
					Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_LOGIN_REQ_REG 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_LOGIN_REQ_REG"));
					RegData regData = RegHelper.praseJsonRegData(cmdErrInfo);
					if(regData != null)
					{
						List<Channels> lChannel = regData.getChannels();
						if(lChannel != null && lChannel.size()>0)
						{
							// This local variable hides the static contentUrl, so the value from
							// the intent stays unchanged.
							String contentUrl = lChannel.get(0).getUrl();
							if(!TextUtils.isEmpty(contentUrl))
							{
								Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), contentUrl);
								EventLog.getInstance().onEventBegin("EVENT_LOGIN_PAGE_DOWNLOAD");
								pageDownloadHelper.request(contentUrl, 0, null, PluginConstants.CACHE_DIR, ".cache", true);
							}
						}
					}
				}
			}
		};
		// When isRegistered() is true nothing is requested, so pageDownloaded stays false and the
		// first-start wait runs until 6 s or loss of network.
		if(!RegHelper.isRegistered()){// 请求注册
			EventLog.getInstance().onEventBegin("EVENT_LOGIN_REQ_REG");
			RegHelper reg = new RegHelper(this, regDeLegate);
			reg.request();
		}
	}
	
	// 转主界面
	final void finishToMain()
	{
		// The timer or wait thread and a version update both post the exit; only the first leaves.
		if (isFinishing())
		{
			return;
		}
		
		// 提示发短信
		if (SystemInfo.showSendSMSDialog == 1 && SystemInfo.pluginSupportFeeType == 0 && SystemInfo.isAuthenticated == true)
		{
			SystemInfo.showSendSMSDialog = 2;
			SystemInfo.ConfirmSendSMSMessage(currentActivity, null, null, true, true);
		}
		
		// If no main activity instance exists, one is started with contentName as "Text". If one
		// exists, only the startup screen (viewType 0) tells it the login finished. From the login
		// page the activity simply closes and goes back to it.
		if (ObveLiaMainActivity.instance == null)
		{
			Intent intent = new Intent(getApplicationContext(), ObveLiaMainActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("Text", contentName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			if (viewType == 0)
			{
				ObveLiaMainActivity.instance.onLoginFinished();
			}
		}
		finish();
	}
	
	/**
	 * An update is needed when the server's resource info has a non-empty URL and version and the
	 * local version is null or different. For example, local "3" and server "4" call checkUpdate
	 * and return true. Matching versions clear resourceInfo and return false. The only caller
	 * ignores the result.
	 */
	private boolean checkResourceUpdate()
	{
		// 检查资源更新
		if (SystemInfo.resourceInfo != null && SystemInfo.resourceInfo.resourceUrl != null && SystemInfo.resourceInfo.resourceUrl.length() > 0
				&& SystemInfo.resourceInfo.resourceVersion != null && SystemInfo.resourceInfo.resourceVersion.length() > 0
				&& (SystemInfo.resourceVersion == null || SystemInfo.resourceVersion.equals(SystemInfo.resourceInfo.resourceVersion) == false))
		{
			loginController.checkUpdate();
			return true;
		}
		SystemInfo.resourceInfo = null;
		return false;
	}
	
	private int getRetryDelay()
	{
		int delay;
		// retryCount 0 gives 2000 ms, 1 or 2 give 4000 ms, and anything else, including negative
		// values, gives 5000 ms. ProcessNotify retries only while retryCount is at most 2, so its
		// waits are 2 s, 4 s and 4 s.
		if (0 <= retryCount && retryCount < 1)
		{
			delay = 2 * 1000;
		}
		else if (1 <= retryCount && retryCount < 3)
		{
			delay = 4 * 1000;
		}
		else
		{
			delay = 5 * 1000;
		}
		
		return delay;
	}
	
	// 回调函数	
	@Override
	public void ProcessNotify(LoginController controller, int notifyType,int param)//回调处理界面转向
	{
		if (loginController != null)
		{
			if (notifyType == 101)
			{
				// A failed connection is retried up to three times (retryCount 0, 1, 2). The sleep
				// blocks whichever thread delivered this callback for the full delay.
				if (SystemInfo.isAuthenticated == false && param == -1)	// 联网失败
				{
					if (retryCount <= 2)
					{
						int delay = getRetryDelay();
						
						try
						{
							Thread.sleep(delay);	// 延时重联
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						
						loginController.retry(false);
						retryCount++;
						
						// Returning here skips HideDialog and the update checks until the next
						// notification arrives.
						return;
					}
					else	// 重联失败后，转主界面
					{
						// After the third failed retry the exit is posted. The code then falls
						// through, so the push switch is still saved, the dialog hidden and the
						// update checks run.
						Message message = handler.obtainMessage();
						message.arg1 = 4;
						handler.sendMessage(message);
					}
				}
				
				// 写入推送开关
				savePushSwitch(this);
			}
			
			ServerInterface serverInterface = loginController.getServerInterface();
			if (serverInterface != null)
			{
				serverInterface.HideDialog();
			}
		}
		// A user logged in on the login page: back to the screen that asked for the login.
		if (viewType != 0 && SystemInfo.isLogin())
		{
			Message message = handler.obtainMessage();
			message.arg1 = 4;
			handler.sendMessage(message);
			return;
		}
		
		// An update is needed when it is forced, when showUpdateMessage is set, or when both
		// version strings are non-null and differ. For example, "2.1" from the server against
		// "2.0" stored is an update. Otherwise updateInfo is cleared.
		boolean needUpdate = false;
		// 检查版本更新
		if (SystemInfo.updateInfo != null)
		{
			if (SystemInfo.updateInfo.forceUpdate == true)
			{
				needUpdate = true;
			}
			else if (SystemInfo.showUpdateMessage == true)
			{
				needUpdate = true;
			}
			else if (SystemInfo.updateInfo.updateVersion != null && SystemInfo.updateVersion != null 
					&& SystemInfo.updateInfo.updateVersion.equals(SystemInfo.updateVersion) == false)
			{
				needUpdate = true;
			}
			else
			{
				SystemInfo.updateInfo = null;
			}
		}
		
		try
		{
	        if (SystemInfo.isAuthenticated == true)
	        {
        		// An authenticated session with no start image URL deletes the cached image, so a
        		// later first start in onCreate finds no file and shows no image.
        		if (SystemInfo.startImageUrl == null)
        		{
    				// 删除缓存的启动图片
        			String startImageFilePath = getFilesDir().getAbsolutePath() + "/llreadStartImage.png";
    				File file = new File(startImageFilePath);
    				if (file.exists())
    				{
    					file.delete();
    				}
        		}
        		
		        SystemInfo.firstStart = false;
	        }
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		
		// Code 3 leads to finishToMain just like code 4. With a version update pending, the
		// resource check is skipped.
		if (needUpdate == true)
		{
			Message message = handler.obtainMessage();
			message.arg1 = 3;	// 有版本更新
			handler.sendMessage(message);
		}
		else
		{
			checkResourceUpdate();
		}
	}
	
	//handler中关闭当前activity
	public void closeActivity() 
	{
		finish();
	}

	// 调整界面的布局
	// 参数说明：
	// updateTitle，是否更新标题显示
	// level，登录状态界面参数
	public void setViewState(boolean updateTitle, int level)//设置登录显示界面
	{
		// From the state view (2), updateTitle false goes back to the login page through handler
		// case 1. From any other view it switches to 2 and creates the state view once, so level
		// is ignored if the view already exists. viewType becomes 2 even when no view exists and
		// no message is posted.
		if (viewType == 2)	// 如果正在显示登录状态
		{
			if (updateTitle == false)	// 不更新显示
			{
				viewType = 1;	// 转到LoginPageView

				Message message = handler.obtainMessage();
				message.arg1 = viewType;
				handler.sendMessage(message);
			}
		}
		else
		{
			viewType = 2;	// 转到LoginStateView
			
			if (loginStateView == null)	
			{
				loginStateView = new LoginStateView(this, level);
			}
			
			if (loginStateView != null && loginStateView.view != null)
			{
				Message message = handler.obtainMessage();
				message.arg1 = viewType;
				handler.sendMessage(message);
			}
		}
	}
	
	//参数说明：
	// updateTitle, 是否更新标题显示
	// username,登录用户名
	// password,登录密码
	// confirmPassword,确认密码
	// okListener,确定事件响应
	// cancelListener,取消事件响应
	public void validateAndLogin(boolean updateTitle, String username, 
			String password, String confirmPassword,DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener)
	{
		if (loginController != null)
		{
			boolean isValidate = true;
			
			// 验证用户名密码
			if (username == null || username.length() <= 0)
			{
				SystemInfo.ShowDialog(this, "请输入用户名", "提示信息", "确定",
				null, okListener, cancelListener);
				isValidate = false;
			}
			else if (password == null || password.length() <= 0)
			{
				SystemInfo.ShowDialog(this, "请输入密码", "提示信息", "确定",
						null, okListener, cancelListener);
				isValidate = false;
			}
			else if (confirmPassword != null && confirmPassword.length() <= 0)
			{
				SystemInfo.ShowDialog(this, "请输入确认密码", "提示信息", "确定",
						null, okListener, cancelListener);
				isValidate = false;
			}
			else if (confirmPassword != null && password.compareTo(confirmPassword) != 0)
			{
				SystemInfo.ShowDialog(this, "密码和确认密码不一致，请重新输入", "提示信息", "确定",
						null, okListener, cancelListener);
				isValidate = false;
			}
			if (isValidate)
			{
				// Credentials are stored in SystemInfo before Authenticate is called, with
				// loginType 3 marking a login by username and password.
				SystemInfo.userAccount = username;
				SystemInfo.userPassword = password;
			    SystemInfo.loginType = 3;
			    
			    //认证
			    InterfaceRequest.Authenticate(loginController.getServerInterface(), loginController, updateTitle, true, true, true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		initGlobalParams = false;
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		
		//加载资源
		setContentView(LayoutIds.LOGIN_LAYOUT);
		// 事件日志
		EventLog.getInstance().onEventBegin("EVENT_LOGIN_VIEW");
		//初始化Dispatch
		Dispatch.getInstance();
		//设置初始化设置对象
		IflySetting.getInstance().init(getApplicationContext());
				
		currentActivity = this;
		
		// The activity is passed as the listener too, because it implements LoginNotifyListener
		// and receives the controller's notifications in ProcessNotify.
		loginController = new LoginController(this, this);
		if (loginController != null)
		{
			loginController.start(false);
		}
		
		boolean firstStart = false;
		
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
			contentName = bundle.getString("contentname");//阅读内容名称
			bookId = bundle.getString("bookid");//阅读内容id
			buyFlag = bundle.getString("buyflag");
			chapterId = bundle.getString("chapterid");//章节Id
			contentUrl = bundle.getString("contenturl");
			contentType = bundle.getString("contenttype");
			feeChapterId = bundle.getString("feeChapterid");
			
			// getInt returns 0 for a missing key, so a launch without "viewtype" shows the startup
			// screen.
			viewType = bundle.getInt("viewtype");	// 显示类型
			
    		firstStart = bundle.getBoolean("firstStart");	// 首次进入客户端
	        SystemInfo.firstStart = firstStart;
        }
        
        startImageView = null;
        // The extras are handed to InitGlobalParams only on a first start. Otherwise it gets null.
        SystemInfo.InitGlobalParams(this, firstStart == false ? null : bundle);
        
        boolean resourceUpdate = false;
        
        if (firstStart == true)
        {
    		try
    		{
    			String filePath = getFilesDir().getAbsolutePath();
    			filePath += "/resources";
    			File resourceFile = new File(filePath);
    			
    			SharedPreferences preferences = getSharedPreferences("ResourceState", MODE_PRIVATE);
    			
    			boolean extractResource = false;
    			// Resources are extracted when the resources directory is missing or the
    			// "initialized" preference was never set. The flag is committed before extraction,
    			// so a later start does not repeat it.
    			if (resourceFile.exists() == false)
    			{
    				resourceFile.mkdir();		// 创建目录
    				preferences.edit().putBoolean("initialized", true).commit();
    				extractResource = true;
    			}
    			else if (preferences.getBoolean("initialized", false) == false)
    			{
    				preferences.edit().putBoolean("initialized", true).commit();
    				extractResource = true;
    			}
    			
    			if (extractResource == true)	// 拷贝资源
    			{
                    resourceUpdate = true;
                    
    				// 储存banner资源
    				filePath += "/nd_banner.jpg";
                    SystemInfo.ProcessResourceData(this, filePath, ResourceTypes.BANNER, false, null, true);
                    
                    // 储存单封面资源地址
                    filePath = getFilesDir().getAbsolutePath();
                    filePath += "/resources/nd_book.jpg";
    				SystemInfo.ProcessResourceData(this, filePath, ResourceTypes.BOOK, false, null, true);
    				
    				// 储存双封面资源地址
                    filePath = getFilesDir().getAbsolutePath();
                    filePath += "/resources/nd_double.jpg";
    				SystemInfo.ProcessResourceData(this, filePath, ResourceTypes.DOUBLE, false, null, true);
    				
    				// 储存初始化页面资源
                    filePath = getFilesDir().getAbsolutePath();
                    filePath += "/resources/initpage.htm";
    				SystemInfo.ProcessResourceData(this, filePath, ResourceTypes.INIT_PAGE, false, null, true);
    				
                    SystemInfo.resourceVersion = getString(StringIds.RESOURCE_VERSION);
	                SystemInfo.saveUserInfo(this);
    			}
    			
    			SharedPreferences serverPreferences = getSharedPreferences("ServerAddress", MODE_PRIVATE);
    			String serverAddressVersion = serverPreferences.getString("routerServerAddressVersion", null);
    			// The current client version is stored only when no version has been saved yet.
    			if (serverAddressVersion == null)
    			{
    				serverPreferences.edit().putString("routerServerAddressVersion", VersionInfo.PLUGIN_CLIENT_VERSION).commit();
    			}
    			
    			int imageSize = 160;
    			// The height scales with screen density. For example, density 2.0 gives 160 × 2.0
    			// = 320 px.
    			int imageHeight = (int) (imageSize * DimenIds.density);
    			String imageFilePath = getFilesDir().getAbsolutePath();
    			imageFilePath += "/llreadStartImage.png";
    			File file = new File(imageFilePath);
    			// The cached start image from an earlier run is loaded only if the file still
    			// exists. ProcessNotify may delete it.
    			if (file.exists() == true)
    			{
    				startImageView = StartImageLoader.loadStartImage(this, 0, imageFilePath, imageHeight);
    			}
    		} 
    		catch (Exception exception)
    		{
    			exception.printStackTrace();
    		}
        }
        
        if (resourceUpdate == true)
        {
        	SystemInfo.ProcessBuiltInBook(this);		// 处理内置图书
        }
        
		// Sized to the full screen constants, because the startup image and login views stack
		// inside this layout.
		contentLayout = (LinearLayout)findViewById(ResourceIds.CONTENT_LAYOUT);//背景布局
		if (contentLayout != null)
		{
			ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
			layoutParams.width = PluginConstants.SCREEN_WIDTH;
			layoutParams.height = PluginConstants.SCREEN_HEIGHT;
			contentLayout.setLayoutParams(layoutParams);
		}
		
		//处理事件
		handler = new Handler()
		{
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) 
			{
				// The codes are: 0 removes the login page, 1 shows the login page, 2 shows the
				// state view, 3 and 4 leave, 5 shows the network dialog, and 6 checks whether that
				// dialog is needed.
				int action = msg.arg1;
				switch (action) 
				{
					case 0:
						contentLayout.removeView(loginPageView.view);
						break;
					case 1:
						if (loginStateView != null)
						{
							contentLayout.removeView(loginStateView.view);
							loginStateView = null;
						}
						contentLayout.addView(loginPageView.view);
						break;
					case 2:
						contentLayout.removeView(loginPageView.view);
						contentLayout.addView(loginStateView.view);
						break;
					case 3:	// 有版本更新，转主界面
					{
						finishToMain();
						break;
					}
					case 4:	// 直接进入主界面
					{
						finishToMain();
						break;
					}
					case 5:	// 显示使用网络流量通告
					{
						int buttonId = SystemInfo.ShowBlockDialog(currentActivity, 2);
						// Button 1 stores "0" so the notice is not shown again, then continues
						// startup. Any other button leaves for the main screen.
						if (buttonId == 1)
						{
							SharedPreferences preferences = context.getSharedPreferences("LLRead", MODE_PRIVATE);
							preferences.edit().putString("showUseNetworkDialog", "0").commit();
							
							showStartView();
						}
						else
						{
							finishToMain();
						}
						break;
					}
					case 6:
					{
						checkNetworkDialog();
					}
				}
			}
		};
		
		// When the config flag is "1" and the prompt was never recorded, this marks the SMS prompt
		// as pending. finishToMain then shows it once.
		String smsDialog = getString(StringIds.SMS_DIALOG_FLAG);
		if (smsDialog != null && smsDialog.equals("1"))	// 根据配置，显示通知
		{
			SharedPreferences preferences = getSharedPreferences("LLRead", MODE_PRIVATE);
			if (preferences.getString("showSendSMSDialog", null) == null)
			{
				SystemInfo.showSendSMSDialog = 1;
			}
		}
		
		// Both branches call initStartup. The only difference is that a cached start image is
		// added to the layout first.
		if (startImageView != null)
		{
			contentLayout.addView(startImageView);
			
			this.initStartup();
		}
		else 	// 没有启动图片
		{
			this.initStartup();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without adding any items.
		return true;
	}
	
	@Override
	public void onDestroy() 
	{
		if (loginController != null)
		{
			loginController.release();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean continueProcess = true;
		// Back on the state view returns to the login page and consumes the key. In every other
		// case the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
	        if (viewType == 2)	// 如果正在显示登录状态
	        {
	        	contentLayout.removeView(loginStateView.view);
	        	loginStateView = null;
	        	contentLayout.addView(loginPageView.view);
	        	
		        continueProcess = false;
		        viewType = 1;
	        }
		}
        
		if (continueProcess != false)
        {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
