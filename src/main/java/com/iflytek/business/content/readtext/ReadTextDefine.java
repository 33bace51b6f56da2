package com.iflytek.business.content.readtext;

/**
 * Layout state shared by the reader's pages: INIT_LAYOUTPARAM is set when the font size changed,
 * so the pages of the chapters are laid out again from the style.
 */
public class ReadTextDefine
{
	public static boolean INIT_LAYOUTPARAM = false;
}
