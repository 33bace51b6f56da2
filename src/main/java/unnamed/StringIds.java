/*
 * Gives fixed int names to string resource ids from R.string, so other code can reach these
 * strings through this class. Each field holds a resource id, not the text; the text is looked up
 * from the app's resources when used.
 */
package unnamed;

public class StringIds
{
	/**
	 * Every field is assigned from R.string once, when the class initializes, so a renamed or
	 * removed resource stops the build here.
	 */
	public static final int NETWORK_DIALOG_FLAG = R.string.network_dialog_flag;
	public static final int SMS_DIALOG_FLAG = R.string.sms_dialog_flag;
	public static final int RESOURCE_VERSION = R.string.resource_version;
	public static final int pageDownloadFailed = R.string.page_download_failed;
	public static final int aboutTitle = R.string.about_title;
	public static final int versionPrefix = R.string.version_prefix;
	public static final int servicePhone = R.string.service_phone;
	public static final int charge_text = R.string.charge_text;
	public static final int urgeUpdate = R.string.urge_update;
	public static final int urgeSent = R.string.urge_sent;
	public static final int reportNotComplete = R.string.report_not_complete;
	public static final int reportSent = R.string.report_sent;
	public static final int lastChapterReached = R.string.last_chapter_reached;
	public static final int serialFeedbackHint = R.string.serial_feedback_hint;
	public static final int finishedFeedbackHint = R.string.finished_feedback_hint;
	public static final int catalogLoadFailedHint = R.string.catalog_load_failed;
	public static final int chapterNotice = R.string.chapter_notice;
	public static final int chapterLoadError = R.string.chapter_load_error;
	public static final int ttsError = R.string.tts_error;
	public static final int feedbackErrorHint = R.string.feedback_error_hint;
	public static final int feedbackFailedHint = R.string.feedback_failed_hint;
}
