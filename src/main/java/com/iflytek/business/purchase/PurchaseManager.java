package com.iflytek.business.purchase;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.pay.interfaces.IObserver;

/**
 * The logged-in user's purchases of chapters on the server.
 */
public class PurchaseManager
{
	private static PurchaseManager instance = null;

	public static synchronized PurchaseManager getInstance()
	{
		if (instance == null)
		{
			instance = new PurchaseManager();
		}
		return instance;
	}

	/**
	 * What a chapter costs and what the user has: {"chargeWay", "coins", "price", "pricePlanList",
	 * "userCoins"} under "data".
	 */
	public void syncGetPurchaseInfo(IObserver observer, String bookId, String chapterIndex)
	{
		BookManager.send(observer, VersionInfo.PLUGIN_SERVER_URL + "pay/getpurchaseinfo.ajax", "bookid=" + bookId
				+ "&chapterindex=" + chapterIndex + "&userid=" + BookManager.userId());
	}

	/**
	 * Buys a chapter for coins from the user's balance; the server answers status 1000 with the
	 * balance left, or refuses (1006 when the balance is too small).
	 */
	public void syncBuyChapter(IObserver observer, String bookId, String chapterIndex, int coins)
	{
		BookManager.send(observer, VersionInfo.PLUGIN_SERVER_URL + "pay/buychapter.ajax", "bookid=" + bookId
				+ "&chapterindex=" + chapterIndex + "&coins=" + coins + "&userid=" + BookManager.userId());
	}
}
