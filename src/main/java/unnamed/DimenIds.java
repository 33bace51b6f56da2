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

	public static float density = 1f;
	public static final Size titleBar = new Size();
}
