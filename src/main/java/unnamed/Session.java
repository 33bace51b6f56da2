package unnamed;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.obvelia.ObveLiaMainActivity;

/**
 * The user's session with P2's screens: who is logged in and which book is being read.
 */
public class Session
{
	private String bookId = null;
	private String bookName = null;

	public void setCurrentBook(String bookId, String bookName)
	{
		this.bookId = bookId;
		this.bookName = bookName;
	}

	public String getBookId()
	{
		return bookId;
	}

	/** Sets the book being read; with forget, its name is forgotten too. */
	public void resetBook(String bookId, boolean forget)
	{
		this.bookId = bookId;
		if (forget)
		{
			bookName = null;
		}
	}

	/** The logged-in user's id, or null. */
	public String getUserId()
	{
		return SystemInfo.pluginUserlID;
	}

	/** A user logged in over a reading screen: the shelf beneath shows what is theirs. */
	public void onLogin()
	{
		if (ObveLiaMainActivity.instance != null)
		{
			ObveLiaMainActivity.instance.onLoginFinished();
		}
	}
}
