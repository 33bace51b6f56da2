package unnamed;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.setting.IflySetting;
import com.obvelia.ObveLiaBaseActivity;

/**
 * What the logged-in user has ordered of the book being read (the session's). A packaged book is
 * ordered whole, from its fee chapter on: the purchase screen sells it, or the server tells the
 * reader so. The device keeps each user's orders.
 */
public class PurchaseState
{
	public static boolean isPurchased()
	{
		return SystemInfo.isLogin() && IflySetting.getInstance().getSetting(key(ObveLiaBaseActivity.session.getBookId())) == 1;
	}

	public static void setPurchased(String bookId)
	{
		if (SystemInfo.isLogin())
		{
			IflySetting.getInstance().setSetting(key(bookId), 1);
		}
	}

	private static String key(String bookId)
	{
		return "ordered/" + SystemInfo.pluginUserlID + "/" + bookId;
	}
}
