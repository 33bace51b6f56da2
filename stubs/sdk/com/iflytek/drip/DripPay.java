/*
 * Stand-in for the outside payment SDK (Alipay and WeChat Pay channels) that P1's recharge pages
 * pay through, which no registry serves. It takes no payment: every charge ends in onError with
 * ERROR_UNPAID, unless a test's own call to approvePaymentsForTest(true) lets it succeed.
 */
package com.iflytek.drip;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.drip.entities.Charge;
import com.iflytek.drip.listener.IPayListener;

import org.json.JSONObject;

public class DripPay
{
	public static final String ERROR_UNPAID = "unpaid";

	private static boolean approved = false;

	/** Only a test calls this. */
	public static void approvePaymentsForTest(boolean approve)
	{
		approved = approve;
	}

	/**
	 * Pays a charge, given as the JSON its server made ({"channel": ...}); the listener hears how
	 * it ended on the main thread.
	 */
	public static void pay(Activity activity, String charge, final IPayListener listener)
	{
		JSONObject json;
		try
		{
			json = new JSONObject(charge);
		}
		catch (Exception e)
		{
			json = new JSONObject();
		}
		final Charge parsed = new Charge(json.optString("channel"));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (approved)
				{
					listener.onSuccess(parsed);
				}
				else
				{
					listener.onError(parsed, ERROR_UNPAID, "支付服务不可用，未付款");
				}
			}
		});
	}
}
