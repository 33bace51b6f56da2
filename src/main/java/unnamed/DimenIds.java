package unnamed;

/**
 * Sizes in pixels for this screen, set by SystemInfo.InitGlobalParams.
 */
public class DimenIds
{
	public static class Size
	{
		public float height;
	}

	/** The reader's sizes: bars, margins, spacing and the battery's area in pixels, text in sp. */
	public static class Reader
	{
		public float titleBarHeight;
		public float bottomBarHeight;
		public float leftMargin;
		public float rightMargin;
		public float topMargin;
		public float bottomMargin;
		public float textSpacing;
		public float titleTextSize;
		public float bottomTextSize;
		public float batteryAreaWidth;
	}

	public static float density = 1f;
	public static final Size titleBar = new Size();
	public static final Reader current = new Reader();
}
