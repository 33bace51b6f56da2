/*
 * Contract for callbacks when a WebView page starts and finishes loading.
 */
package com.iflytek.ggread.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebviewExListenter {
	public void onPageStarted(WebView view, String url, Bitmap favicon);

	public void onPageFinished(WebView view, String url);
}
