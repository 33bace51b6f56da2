/*
 * Gives two field names for one and the same title text color resource.
 */
package unnamed;

public class ColorIds
{
	public static final int titleTextColor = R.color.title_text_color;
	public static final int title_text_color = R.color.title_text_color;
}
