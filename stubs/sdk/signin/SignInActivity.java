/*
 * Stand-in for the outside sign-in service that P1's LoginHelper hands on to, which no registry
 * serves. Its screen signs no one in: it says that sign-in is not available, and Back closes it
 * with RESULT_CANCELED, unless a test's own call to signInForTest(userId) has signed a user in;
 * then it closes at once with RESULT_OK.
 */
package signin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SignInActivity extends Activity
{
	private static String userId = null;

	/** Only a test calls this; null signs the user out. */
	public static void signInForTest(String id)
	{
		userId = id;
	}

	/** The signed-in user, or null. */
	public static String getSignedInUser()
	{
		return userId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (userId != null)
		{
			setResult(RESULT_OK);
			finish();
			return;
		}
		TextView text = new TextView(this);
		text.setText("登录服务不可用，未登录");
		setContentView(text);
	}
}
