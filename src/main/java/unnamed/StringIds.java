package unnamed;

public class StringIds
{
	public static final int NETWORK_DIALOG_FLAG = R.string.network_dialog_flag;
	public static final int SMS_DIALOG_FLAG = R.string.sms_dialog_flag;
	public static final int RESOURCE_VERSION = R.string.resource_version;
	public static final int pageDownloadFailed = R.string.page_download_failed;
	public static final int aboutTitle = R.string.about_title;
	public static final int versionPrefix = R.string.version_prefix;
	public static final int servicePhone = R.string.service_phone;
	public static final int charge_text = R.string.charge_text;
}
