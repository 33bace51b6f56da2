package unnamed;

/**
 * Hears the LoginController: notifyType 101 is the authentication's end, param -1 its failure.
 */
public interface LoginNotifyListener
{
	public void ProcessNotify(LoginController controller, int notifyType, int param);
}
