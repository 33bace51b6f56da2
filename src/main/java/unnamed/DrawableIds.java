package unnamed;

public class DrawableIds
{
	public static final int windowBackground = R.drawable.window_background;
	public static final int titleButtonNormal = R.drawable.title_back_normal;
	public static final int titleButtonPressed = R.drawable.title_back_pressed;
}
