/*
 * Inflates the login_state layout, using the activity only as the inflater's context.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.obvelia.ObveLiaLoginActivity;

/**
 * Shown while the login runs.
 */
public class LoginStateView
{
	public View view;

	public LoginStateView(ObveLiaLoginActivity activity, int level)
	{
		view = LayoutInflater.from(activity).inflate(R.layout.login_state, null);
	}
}
