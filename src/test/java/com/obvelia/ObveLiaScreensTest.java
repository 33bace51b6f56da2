/*
 * Robolectric tests that launch the program with AndroidHost, wait for the shelf activity, then
 * open one secondary screen over it per test and drive that screen's views. Results are checked
 * through toasts, dialogs, intents recorded by the shadow application, static SystemInfo fields
 * and the state the StubServer records. The StubServer object's public fields (latestVersion,
 * forceUpdate, handlers, cards) are set inside tests, so a test that changes one puts it back
 * before it ends. await and awaitToast poll a condition while the host advances the program.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.pay.XYPay;
import com.iflytek.pay.activity.PhoneInputActivity;
import com.iflytek.util.setting.IflySetting;

import host.AndroidHost;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.R;

/**
 * P2's screens beside the readers, each opened over the shelf as the program runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ObveLiaScreensTest
{
	/**
	 * Robolectric's application, used as the context for intents, strings, settings and system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private AndroidHost host;

	@Before
	public void setUp() throws Exception
	{
		// Later steps write the server's public fields on the object returned here, so those
		// changes outlast a test unless it puts them back.
		server = StubServer.get();
		// The settings store is initialised with the application before any setSetting call, and
		// FIRST_START is written before the launch so start-up code already sees it.
		IflySetting.getInstance().init(app);
		IflySetting.getInstance().setSetting("FIRST_START", 1);
		host = AndroidHost.launch("com.obvelia.");
		// setUp fails here unless the shelf activity comes up within the 20000 limit.
		assertTrue(host.runUntil(ObveLiaMainActivity.class, 0, 20000) instanceof ObveLiaMainActivity);
	}

	@After
	public void tearDown()
	{
		// Closing the host each time lets the next setUp launch a fresh one.
		host.close();
	}

	private Activity open(Class<? extends Activity> screen, Intent extras) throws Exception
	{
		// Copies the caller's intent with its extras, points the copy at the given screen class,
		// and returns the activity the host starts from it.
		return host.open(new Intent(extras).setClass(app, screen));
	}

	private void await(Callable<Boolean> condition) throws Exception
	{
		// Polls at most 150 times, letting the host run between checks.
		for (int i = 0; i < 150 && !condition.call(); i++)
		{
			host.run(100, 100);
		}
		// The condition is checked once more after the loop, so it also passes if it became true
		// on the last round.
		assertTrue(condition.call());
	}

	private void awaitToast(String text) throws Exception
	{
		// text.equals(...) rather than the reverse, so a null latest toast just counts as "not
		// yet".
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Version check: "1.0" matches the installed version and gets the up-to-date toast, and "1.1"
	 * gets an update dialog whose form depends on forceUpdate.
	 */
	@Test
	public void aboutShowsTheVersionDialsAndOffersOnlyNewerVersions() throws Exception
	{
		Activity about = open(ObveLiaAboutActivity.class, new Intent());
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());

		// The service phone row starts an ACTION_CALL intent; the shadow application records it
		// instead of dialling.
		about.findViewById(R.id.service_phone_item).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		server.latestVersion = "1.0";
		about.findViewById(R.id.check_update_item).performClick();
		awaitToast("您使用的已经是最新版本");

		server.latestVersion = "1.1";
		server.forceUpdate = true;
		about.findViewById(R.id.check_update_item).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，需要升级后才能继续使用!修复了已知问题", text(forced, R.id.dialog_message));
		// A forced update leaves the user no way to decline, so the negative button is hidden.
		assertEquals(View.GONE, forced.findViewById(R.id.dialog_negative_button).getVisibility());
		forced.dismiss();

		server.forceUpdate = false;
		about.findViewById(R.id.check_update_item).performClick();
		// The forced dialog stays the latest dialog until the next check shows a new one, so the
		// wait is for a different dialog, not just any dialog.
		await(() -> ShadowDialog.getLatestDialog() != forced);
		Dialog offered = ShadowDialog.getLatestDialog();
		assertEquals("修复了已知问题", text(offered, R.id.dialog_message));
		// Declining the offered update clears SystemInfo.updateInfo.
		offered.findViewById(R.id.dialog_negative_button).performClick();
		assertNull(SystemInfo.updateInfo);
		// Puts back the version other tests expect.
		server.latestVersion = "1.0";
	}

	@Test
	public void detailPageLoadsItsPageSyncsTheBookAndFollowsThePageActions() throws Exception
	{
		// Clearing the cached book first means the non-null check in the wait below can only be
		// met by this page load.
		BookManager.getInstance().setCacheBook(null);
		ObveLiaBookDetailActivity detail = (ObveLiaBookDetailActivity) open(ObveLiaBookDetailActivity.class,
				new Intent().putExtra("contenturl", server.url("page/detail.html")).putExtra("TYPE", "BOOKDETAIL")
						.putExtra("pageparam", "1001"));
		WebView page = (WebView) detail.findViewById(R.id.web_view);
		await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("file://")
				&& BookManager.getInstance().getCacheBook() != null);
		assertEquals("山海", detail.name);
		assertEquals(120, detail.chapterCount);
		assertTrue(detail.serial);

		detail.findViewById(R.id.action_button).performClick();
		assertEquals("javascript:goBack()", shadowOf(page).getLastLoadedUrl());
		// Loading a blank page in between lets the next assertion tell the back key's goBack call
		// from the button's.
		page.loadUrl("about:blank");
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:goBack()", shadowOf(page).getLastLoadedUrl());
		// Back is handed to the page's script and does not close the activity.
		assertFalse(detail.isFinishing());

		// The object the page reaches as "plugin" is called by reflection: action 2 hides the
		// action button and action 1 finishes the screen, each after the host runs the posted UI
		// work.
		Object bridge = shadowOf(page).getJavascriptInterface("plugin");
		bridge.getClass().getMethod("doAction", int.class).invoke(bridge, 2);
		host.run(100, 100);
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.action_button).getVisibility());
		bridge.getClass().getMethod("doAction", int.class).invoke(bridge, 1);
		host.run(100, 100);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailPageThatCannotBeFetchedSaysSo() throws Exception
	{
		ObveLiaBookDetailActivity detail = (ObveLiaBookDetailActivity) open(ObveLiaBookDetailActivity.class,
				new Intent().putExtra("contenturl", server.url("page/missing.html")));
		awaitToast(app.getString(R.string.page_download_failed));
		// A page that cannot be fetched only shows the failure toast, and the WebView never loads
		// anything.
		assertNull(shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** A GSM SMS-DELIVER PDU in UCS-2, as the radio hands it over. */
	private static byte[] smsPdu(String from, String text)
	{
		// Octets in order: an SMSC length of 0 (no service-centre address), the SMS-DELIVER first
		// octet, the sender's digit count and address type, the sender's swapped digits, a PID of
		// 0, a DCS of 0x08 (UCS-2), a seven-octet timestamp field, then the user-data length and
		// the UTF-16BE text.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd digit count is padded with F. For "1065800" the pairs 10, 65, 80 and 0F give the
		// octets 0x01, 0x56, 0x08 and 0xF0.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2)
		{
			// Each pair of digits goes into one octet, second digit in the high nibble and first
			// digit in the low one.
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x23 }, 0, 7);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length is written as one byte, so the text must stay within 127 UTF-16 units (254
		// bytes).
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	@Test
	public void phoneLoginChecksTheNumberTakesTheSmsCodeAndLogsIn() throws Exception
	{
		GuGuLoginActivity login = (GuGuLoginActivity) open(GuGuLoginActivity.class, new Intent());
		EditText phone = (EditText) login.findViewById(R.id.phone_edit);
		View getCode = login.findViewById(R.id.get_code_button);
		// An empty number and a malformed number are each turned down with a toast before any
		// request is made.
		getCode.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("1|123456789");
		getCode.performClick();
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());

		// Clearing the recorded codes makes the lookup below return the code sent for this
		// request.
		server.sentSms.clear();
		phone.setText("13800138000");
		getCode.performClick();
		awaitToast("请等待接收验证码短信！");
		await(() -> "60秒后重试".equals(((TextView) getCode).getText().toString()));
		assertFalse(getCode.isEnabled());
		// Stopping the countdown keeps its ticks from running on through the rest of the test.
		login.timer.cancel();
		String sms = server.sentSms.get("13800138000");

		EditText code = (EditText) login.findViewById(R.id.code_edit);
		// Picks a four-digit code certain to differ from the sent one: "1111" if the real code
		// starts with "0000", otherwise "0000".
		code.setText("0000".equals(sms.substring(0, 4)) ? "1111" : "0000");
		login.findViewById(R.id.login_button).performClick();
		awaitToast("验证码错误，请重新获取");

		// Posts the code as an incoming 3GPP SMS, and the screen's receiver copies its first four
		// characters into the code field.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu("1065800", sms) }).putExtra("format", "3gpp"));
		host.run(100, 100);
		assertEquals(sms.substring(0, 4), code.getText().toString());

		login.findViewById(R.id.login_button).performClick();
		await(() -> login.isFinishing());
		assertEquals(server.userIds.get("13800138000"), SystemInfo.pluginUserlID);
		assertEquals("13800138000", IflySetting.getInstance().getString("userAccount"));
		// A successful login goes on to request the user's balance.
		await(() -> server.requests.contains("pay/getbalance.ajax"));
	}

	@Test
	public void feedbackCountsUpToTwoHundredAndReportsTheServersAnswer() throws Exception
	{
		Activity form = open(GuGuFeedBackActivity.class, new Intent());
		EditText content = (EditText) form.findViewById(R.id.input_content);
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		// Tries 201 copies of one character, and the field keeps only 200 of them.
		content.setText(new String(new char[201]).replace('\0', '书'));
		assertEquals(200, content.getText().length());
		assertEquals("200/200", ((TextView) form.findViewById(R.id.text_count)).getText().toString());

		// handle returns the handler it replaces, so it is kept and put back once the failing
		// answer has been seen.
		StubServer.Handler accept = server.handle("sys/feedback.ajax", f -> StubServer.fail(1005, "稍后再试"));
		form.findViewById(R.id.btn_submit).performClick();
		awaitToast("a~o~发送失败，请重试");
		server.handle("sys/feedback.ajax", accept);

		content.setText("好用 & 省心");
		((EditText) form.findViewById(R.id.input_contact)).setText("13800138000");
		form.findViewById(R.id.btn_submit).performClick();
		awaitToast("biu~提交成功");
		assertTrue(form.isFinishing());
		// The "&" shows that the content reaches the server's recorded feedback unchanged.
		assertEquals("好用 & 省心", server.feedback.get(server.feedback.size() - 1).get("content"));
	}

	@Test
	public void accountShowsTheUserAndLogoutForgetsTheAccount() throws Exception
	{
		// The stored user is seeded before the screen opens, because the screen reads it at start.
		IflySetting.getInstance().setSetting("pluginUserlID", "10001");
		IflySetting.getInstance().setSetting("userAccount", "reader");
		SystemInfo.userAgent = "agent";
		Activity account = open(GuGuUserAccountActivity.class, new Intent());
		assertEquals("10001", ((TextView) account.findViewById(R.id.account_id)).getText().toString());
		assertEquals("reader", ((TextView) account.findViewById(R.id.account_username)).getText().toString());

		account.findViewById(R.id.account_logout_btn).performClick();
		// Logout only goes ahead after its confirmation dialog is accepted.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		assertNull(SystemInfo.pluginUserlID);
		assertNull(SystemInfo.userAccount);
		assertNull(IflySetting.getInstance().getString("userAccount"));
		// Logout clears the user's fields but leaves userAgent as it was.
		assertEquals("agent", SystemInfo.userAgent);
		assertTrue(account.isFinishing());
	}

	@Test
	public void rechargeIsRefusedByCarrierBillingUnlessATestLetsItPay() throws Exception
	{
		Activity recharge = open(GuGuRechargeActivity.class, new Intent());
		recharge.findViewById(R.id.use_5_amount_btn).performClick();
		// Without test approval, the carrier billing path refuses the payment with an error-code
		// toast and the screen stays open.
		awaitToast("充值短信发送失败，错误码 (8195)");
		assertFalse(recharge.isFinishing());

		XYPay.getInstance().approvePaymentsForTest(true);
		try
		{
			recharge.findViewById(R.id.use_25_amount_btn).performClick();
			awaitToast("充值成功!");
			await(() -> recharge.isFinishing());
		}
		finally
		{
			// Restored in finally so a failed assertion cannot leave payments approved for later
			// tests.
			XYPay.getInstance().approvePaymentsForTest(false);
		}

		Activity again = open(GuGuRechargeActivity.class, new Intent());
		// Once this SIM operator is set, the 50 button opens the phone input screen with the price
		// "9" instead of paying on the spot.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		again.findViewById(R.id.use_50_amount_btn).performClick();
		Intent phoneInput = shadowOf(app).getNextStartedActivity();
		assertEquals(PhoneInputActivity.class.getName(), phoneInput.getComponent().getClassName());
		assertEquals("9", phoneInput.getStringExtra("com.iflytek.read.PAY_PRICE"));
	}

	/**
	 * Face value, password and type are fixed, so only the amount and serial change between calls;
	 * the password matches the card put into server.cards.
	 */
	private void submitCard(Activity form, String amount, String serial)
	{
		((EditText) form.findViewById(R.id.amount_edit)).setText(amount);
		((EditText) form.findViewById(R.id.face_value_edit)).setText("50");
		((EditText) form.findViewById(R.id.serial_edit)).setText(serial);
		((EditText) form.findViewById(R.id.password_edit)).setText("123456");
		((EditText) form.findViewById(R.id.card_type_edit)).setText("1");
		form.findViewById(R.id.submit_button).performClick();
	}

	private String latestAlert()
	{
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert has been shown, otherwise the shown message as a string.
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	@Test
	public void prepaidCardRechargeChecksTheFormAndPollsTheOrder() throws Exception
	{
		// Card 8800001 is registered with password 123456 and face value 50.
		server.cards.put("8800001", new String[] { "123456", "50" });
		Activity form = open(ObveLiaRechargeActivity.class,
				new Intent().putExtra("rechargeType", 1).putExtra("rechargeName", "充值卡").putExtra("contentID", "1001"));
		form.findViewById(R.id.submit_button).performClick();
		assertEquals("请输入充值金额", latestAlert());
		// Against a face value of 50, an amount of 5001 is refused locally and 5000 goes through.
		submitCard(form, "5001", "8800001");
		assertEquals("充值金额大于充值卡面额,请重新输入", latestAlert());

		submitCard(form, "5000", "8800001");
		await(() -> "充值成功".equals(latestAlert()));
		// Sending the same card a second time ends in a failure alert.
		submitCard(form, "5000", "8800001");
		await(() -> "充值失败".equals(latestAlert()));
	}

	@Test
	public void purchaseScreenStarts() throws Exception
	{
		assertFalse(open(GuGuPurchaseActivity.class, new Intent()).isFinishing());
	}
}
