/*
 * Gives drawable resource ids names for screens to use; several names resolve to the same
 * drawable, so changing one resource changes every name that points to it.
 */
package unnamed;

public class DrawableIds
{
	public static final int windowBackground = R.drawable.window_background;
	/**
	 * The title button, title back, title icon and back button names all share the title_back
	 * normal and pressed pair.
	 */
	public static final int titleButtonNormal = R.drawable.title_back_normal;
	public static final int titleButtonPressed = R.drawable.title_back_pressed;
	public static final int title_button_normal = R.drawable.title_back_normal;
	public static final int title_button_pressed = R.drawable.title_back_pressed;
	public static final int titleBackNormal = R.drawable.title_back_normal;
	public static final int titleBackPressed = R.drawable.title_back_pressed;
	public static final int titleIconNormal = R.drawable.title_back_normal;
	public static final int titleIconPressed = R.drawable.title_back_pressed;
	public static final int backButton = R.drawable.title_back_normal;
	public static final int backButtonPressed = R.drawable.title_back_pressed;
	/**
	 * Long and short tabs share one normal and one selected catalog tab drawable.
	 */
	public static final int longTab = R.drawable.catalog_tab_normal;
	public static final int longTabSelected = R.drawable.catalog_tab_selected;
	public static final int shortTabSelected = R.drawable.catalog_tab_selected;
	public static final int shortTabNormal = R.drawable.catalog_tab_normal;
	public static final int latestChapterBackground = R.drawable.catalog_latest;
}
