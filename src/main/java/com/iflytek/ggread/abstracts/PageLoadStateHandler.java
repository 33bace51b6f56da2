package com.iflytek.ggread.abstracts;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.iflytek.ggread.interfaces.WebviewExListenter;

/**
 * Page load callbacks that do nothing, for a screen to override the ones it needs.
 */
public class PageLoadStateHandler implements WebviewExListenter
{
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
	}
}
