package unnamed;

public class ResourceIds
{
	public static final int CONTENT_LAYOUT = R.id.content_layout;
	public static final int TITLE_TEXT = R.id.title_text;
	public static final int LEFT_ICON = R.id.left_icon;
	public static final int RIGHT_ICON = R.id.right_icon;
	public static final int ACTION_BUTTON = R.id.action_button;
	public static final int titleView = R.id.title;
	public static final int title_view = R.id.title;
	public static final int titleLayout = R.id.layout;
	public static final int title_body_view = R.id.layout;
	public static final int webView = R.id.web_view;
	public static final int ptrFrame = R.id.ptr_frame;
	public static final int versionText = R.id.version_text;
	public static final int servicePhoneItem = R.id.service_phone_item;
	public static final int checkUpdateItem = R.id.check_update_item;
	public static final int loginButton = R.id.login_button;
	public static final int getCodeButton = R.id.get_code_button;
	public static final int phoneEdit = R.id.phone_edit;
	public static final int codeEdit = R.id.code_edit;
	public static final int account_logout_btn = R.id.account_logout_btn;
	public static final int account_id = R.id.account_id;
	public static final int account_username = R.id.account_username;
	public static final int use_18_amount_btn = R.id.use_18_amount_btn;
	public static final int use_5_amount_btn = R.id.use_5_amount_btn;
	public static final int use_25_amount_btn = R.id.use_25_amount_btn;
	public static final int use_50_amount_btn = R.id.use_50_amount_btn;
	public static final int amountEdit = R.id.amount_edit;
	public static final int faceValueEdit = R.id.face_value_edit;
	public static final int serialEdit = R.id.serial_edit;
	public static final int passwordEdit = R.id.password_edit;
	public static final int cardTypeEdit = R.id.card_type_edit;
	public static final int submitButton = R.id.submit_button;
	public static final int dialog_icon = R.id.dialog_icon;
	public static final int dialog_title_view = R.id.dialog_title_view;
	public static final int dialog_title = R.id.dialog_title;
	public static final int dialog_message = R.id.dialog_message;
	public static final int dialog_positive_button = R.id.dialog_positive_button;
	public static final int dialog_negative_button = R.id.dialog_negative_button;
	public static final int dialog_neutral_button = R.id.dialog_neutral_button;
}
