package com.obvelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.ggread.interfaces.WebviewExListenter;

import unnamed.WebActionListener;

/**
 * The plugin's web page view. Its pages call window.plugin.doAction(type) to ask the screen for an
 * action, and define goBack() for the back key. A link opens in a new detail screen unless
 * openNewPage is off.
 */
public class CustomWebView extends WebView
{
	/** 1 when the page grants a login reward. */
	public int pageType = 0;
	public ObveLiaTitleView titleView = null;
	public boolean openNewPage = true;
	/** Set when the screen may close on back instead of asking the page. */
	public boolean canGoBack = false;

	private Activity activity = null;
	private WebviewExListenter webviewHandler = null;
	private WebActionListener delegate = null;
	private String currPageUrl = null;

	public CustomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setWebviewHandler(WebviewExListenter handler)
	{
		this.webviewHandler = handler;
	}

	public void SetDelegate(WebActionListener delegate)
	{
		this.delegate = delegate;
	}

	public void setCurrPageUrl(String url)
	{
		this.currPageUrl = url;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initCustomData(Activity activity)
	{
		this.activity = activity;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		addJavascriptInterface(new PageBridge(), "plugin");
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if (webviewHandler != null)
				{
					webviewHandler.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (webviewHandler != null)
				{
					webviewHandler.onPageFinished(view, url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (!openNewPage || url.startsWith("javascript:"))
				{
					return false;
				}
				ServerInterface.currRequestUrl = url;
				Intent intent = new Intent(CustomWebView.this.activity, ObveLiaBookDetailActivity.class);
				intent.putExtra("contenturl", url);
				CustomWebView.this.activity.startActivity(intent);
				return true;
			}
		});
	}

	public void disableHardwareAcc()
	{
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void OnPause()
	{
		onPause();
	}

	public void OnResume()
	{
		onResume();
	}

	/**
	 * A fee chapter was read from this page: the page is fetched again to show the book's new state.
	 */
	public void onActivityResultToBookReadFeeChapter()
	{
		loadUrl(currPageUrl);
	}

	/**
	 * What the page's script may call.
	 */
	class PageBridge
	{
		@JavascriptInterface
		public void doAction(final int type)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (delegate != null)
					{
						delegate.onWebViewAction(CustomWebView.this, type);
					}
				}
			});
		}
	}
}
