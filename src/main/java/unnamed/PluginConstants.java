package unnamed;

/**
 * Screen size and folders, set by SystemInfo.InitGlobalParams.
 */
public class PluginConstants
{
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	/** The status bar's height that full screen adds to the reader's page; none is drawn over it. */
	public static int statusBarHeight = 0;
	/** Ends with a separator. */
	public static String CACHE_DIR = null;
	public static String downloadDir = null;
}
