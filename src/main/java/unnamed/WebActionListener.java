package unnamed;

import com.obvelia.CustomWebView;

/**
 * Hears a page's actions: 1 closes the screen, 2 hides the title button.
 */
public interface WebActionListener
{
	public void onWebViewAction(CustomWebView view, int actionType);
}
