/*
 * Names the layout resource ids that screens and dialogs inflate; each field points at one
 * R.layout entry.
 */
package unnamed;

public class LayoutIds
{
	public static final int LOGIN_LAYOUT = R.layout.obvelia_login;
	public static final int TITLE_LAYOUT = R.layout.obvelia_title;
	public static final int activityBookDetail = R.layout.obvelia_book_detail;
	public static final int activityAbout = R.layout.obvelia_about;
	/**
	 * loginLayout and LOGIN_LAYOUT name different login layouts, gugu and obvelia, and the two
	 * recharge names differ the same way.
	 */
	public static final int loginLayout = R.layout.gugu_login;
	public static final int account_layout = R.layout.gugu_account;
	public static final int recharging_layout = R.layout.gugu_recharge;
	public static final int rechargeActivity = R.layout.obvelia_recharge;
	public static final int x_alert_dialog = R.layout.x_alert_dialog;
	public static final int readPage = R.layout.reader_page;
	public static final int feedbackPage = R.layout.reader_feedback;
	public static final int bookCatalog = R.layout.book_catalog;
}
