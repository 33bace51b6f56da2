/*
 * Gives empty defaults for both page callbacks, so subclasses override only what they need, and
 * adds the abstract onJSPageFinished they must implement.
 */
package com.iflytek.ggread.abstracts;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.iflytek.ggread.interfaces.WebviewExListenter;

public abstract class WebviewExHandler implements WebviewExListenter
{

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		
	}

	public abstract void onJSPageFinished(String url);
}
