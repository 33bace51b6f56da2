package unnamed;

public class ResourceIds
{
	public static final int CONTENT_LAYOUT = R.id.content_layout;
	public static final int TITLE_TEXT = R.id.title_text;
	public static final int LEFT_ICON = R.id.left_icon;
	public static final int RIGHT_ICON = R.id.right_icon;
	public static final int ACTION_BUTTON = R.id.action_button;
	public static final int titleView = R.id.title;
	public static final int titleLayout = R.id.layout;
	public static final int webView = R.id.web_view;
	public static final int ptrFrame = R.id.ptr_frame;
}
