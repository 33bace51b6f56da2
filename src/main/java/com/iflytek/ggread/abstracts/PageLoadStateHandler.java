package com.iflytek.ggread.abstracts;

/**
 * WebviewExHandler's empty page callbacks, for a page whose script reports no finish of its own.
 */
public class PageLoadStateHandler extends WebviewExHandler
{
	@Override
	public void onJSPageFinished(String url)
	{
	}
}
