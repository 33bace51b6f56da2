/*
 * Inflates the login form and wires its submit button to send the entered account and password to
 * the activity's validateAndLogin.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obvelia.ObveLiaLoginActivity;

/**
 * The account and password form of the login screen.
 */
public class LoginPageView
{
	public View view;

	public LoginPageView(final ObveLiaLoginActivity activity)
	{
		view = LayoutInflater.from(activity).inflate(R.layout.login_page, null);
		final EditText account = (EditText) view.findViewById(R.id.login_account);
		final EditText password = (EditText) view.findViewById(R.id.login_password);
		view.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the account is trimmed; the password goes as typed, so its spaces count.
				activity.validateAndLogin(true, account.getText().toString().trim(), password.getText().toString(), null,
						null, null);
			}
		});
	}
}
