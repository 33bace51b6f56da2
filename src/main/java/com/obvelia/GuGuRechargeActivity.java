/*
 * Runs a recharge screen where four buttons each start a payment for a fixed price string.
 * startPay branches on the carrier checks in XYPay. The isCMCC case hands the price to a
 * phone-input screen. The other case pays directly with a callback that turns each outcome into a
 * toast, and after the payment message is sent it either opens a confirm screen (isCUCC) or calls
 * syncPayState. A separate success callback, registered in onCreate, closes the screen. Toast text
 * travels as a message through Dispatch to messageHandler.
 */
package com.obvelia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.pay.ICallBack;
import com.iflytek.pay.SuccessPayCallBacker;
import com.iflytek.pay.XYPay;
import com.iflytek.pay.activity.PayConfirmActivity;
import com.iflytek.pay.activity.PhoneInputActivity;
import com.iflytek.util.Toast.ToastUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;

import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.StringIds;
import unnamed.WebActionListener;

public class GuGuRechargeActivity extends ObveLiaBaseActivity implements
		WebActionListener {
	private static final String TAG = GuGuRechargeActivity.class
			.getSimpleName();

	@Override
	public void onWebViewAction(CustomWebView customWebView, int iActionID) {
	}

	/**
	 * Picks the price string from the clicked view's id; an id matching none of the four buttons
	 * starts no payment.
	 */
	public void onChargeBtnClick(View v) {

		if (v.getId() == ResourceIds.use_18_amount_btn) {
			startPay("1");
		} else if (v.getId() == ResourceIds.use_5_amount_btn) {
			startPay("2");
		} else if (v.getId() == ResourceIds.use_25_amount_btn) {
			startPay("5");
		} else if (v.getId() == ResourceIds.use_50_amount_btn) {
			startPay("9");
		}
	}

	/**
	 * Success hook shared with XYPay; finish is posted through Dispatch with zero delay, so it
	 * runs as a separate task rather than inside the pay callback.
	 */
	SuccessPayCallBacker payCallback = new SuccessPayCallBacker(TAG) {
		@Override
		public void paySuccess() {
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				@Override
				public void run() {
					GuGuRechargeActivity.this.finish();
				}
			}, 0);
		}
	};

	private void registerPayCallback() {
		XYPay.getInstance().setPayCallbacker(payCallback);
	}

	private void startPay(final String price) {
		recordPayAmount(price);
		// The price travels to PhoneInputActivity under the PAY_PRICE extra key, and that screen
		// carries on the payment.
		if (XYPay.getInstance().isCMCC(context)) {
			Intent intent = new Intent();
			intent.setClass(context, PhoneInputActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("com.iflytek.read.PAY_PRICE", price);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// Pays with the channel and plugin user id read from SystemInfo at call time; price is
			// the same string chosen in onChargeBtnClick.
			XYPay.getInstance().pay(context, SystemInfo.channelID,
					SystemInfo.pluginUserlID, price, new ICallBack() {

						@Override
						public void payTimeout(int state) {
							postToast("服务超时，请稍候确认余额");
						}

						@Override
						public void payMsgSendOk() {
							// When the message is sent, isCUCC opens PayConfirmActivity with the
							// price plus two flags set true: one for getting a code on entry and
							// one for the message-proxy-with-verify-code pay type. Any other
							// carrier just syncs the pay state.
							if (XYPay.getInstance().isCUCC(context)) {
								Intent intent = new Intent();
								intent.setClass(context,
										PayConfirmActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("com.iflytek.read.PAY_PRICE",
										price);
								bundle.putBoolean(
										"com.iflytek.read.GET_CODE_WHEN_ENTER",
										true);
								bundle.putBoolean(
										"com.iflytek.read.PAY_TYPE_MSG_PROXY_AND_VERIFYCODE",
										true);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								XYPay.getInstance().syncPayState(context);
							}
						}

						@Override
						public void paySuccess() {
							postToast("充值成功!");
						}

						// The state number is appended to both texts, so the user sees the code
						// whichever branch is taken.
						@Override
						public void payFailed(int state) {
							// 8195: 充值短信发送失败
							if (state == 8195) {
								postToast("充值短信发送失败，错误码 (" + state + ")");
							} else {
								postToast("充值失败，请确认话费充足后重试 (" + state + ")");
							}
						}
					});
		}
	}

	private void recordPayAmount(String amount) {

	}

	/**
	 * Puts the text in msg.obj under what 4097 and passes messageHandler as the target, so the
	 * text is shown only by that handler's 4097 case.
	 */
	final void postToast(String text) {
		Message msg = new Message();
		// 4097: 显示提示消息
		msg.what = 4097;
		msg.obj = text;
		Dispatch.getInstance().sendMessage(msg, TAG, messageHandler);
	}

	HandleListener messageHandler = new HandleListener() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 4097 is acted on, and obj is cast to String, so any message sent here with
			// that code must carry text; the toast is shown for 500.
			switch (msg.what) {
				case 4097:
					ToastUtil.showToast(GuGuRechargeActivity.this,
							(String) msg.obj, 500);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.recharging_layout);

		ObveLiaTitleView channelTitleView = (ObveLiaTitleView) findViewById(ResourceIds.title_view);
		if (channelTitleView != null) {
			channelTitleView.setTitleViewListener(this);
			channelTitleView.setStyle(1,
					DrawableIds.title_button_normal, DrawableIds.title_button_pressed);
			channelTitleView.setTitle(getString(StringIds.charge_text), 0, 0,
					false);
		}

		RelativeLayout layout = (RelativeLayout) channelTitleView
				.findViewById(ResourceIds.title_body_view);
		// The title body's layout params are changed in place during onCreate, before the first
		// layout pass, which therefore uses the titleBar height truncated to int.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.height = (int) DimenIds.titleBar.height;
		// Registering at the end of onCreate puts the success callback in place before any
		// recharge button can be tapped.
		registerPayCallback();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
