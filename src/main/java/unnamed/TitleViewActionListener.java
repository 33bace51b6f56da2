package unnamed;

import com.obvelia.ObveLiaTitleView;

/**
 * Hears the title bar's buttons; identifier 1 is the action (back) button.
 */
public interface TitleViewActionListener
{
	public void doTitleViewAction(ObveLiaTitleView titleView, int identifier);
}
