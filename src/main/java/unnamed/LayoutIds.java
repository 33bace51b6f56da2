package unnamed;

public class LayoutIds
{
	public static final int LOGIN_LAYOUT = R.layout.obvelia_login;
	public static final int TITLE_LAYOUT = R.layout.obvelia_title;
	public static final int activityBookDetail = R.layout.obvelia_book_detail;
}
