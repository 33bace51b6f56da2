/*
 * Holds the title text size's resource id under two names.
 */
package unnamed;

public class DimensionIds
{
	public static final int titleTextSize = R.dimen.title_text_size;
	public static final int title_text_size = R.dimen.title_text_size;
}
