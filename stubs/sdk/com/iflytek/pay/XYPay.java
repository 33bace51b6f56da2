/*
 * Stand-in for the vendor's carrier-billing module (SMS payments through the phone's carrier),
 * which no registry serves. It tells the carrier from the SIM, but sends no SMS: every payment
 * fails with 8195 (the payment SMS could not be sent) unless a test's own call to
 * approvePaymentsForTest(true) lets them go through.
 */
package com.iflytek.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

public class XYPay
{
	public static final int PAY_MSG_SEND_FAILED = 8195;

	private static XYPay instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SuccessPayCallBacker payCallbacker = null;
	private ICallBack pending = null;
	private boolean approved = false;

	public static synchronized XYPay getInstance()
	{
		if (instance == null)
		{
			instance = new XYPay();
		}
		return instance;
	}

	/** Only a test calls this. */
	public void approvePaymentsForTest(boolean approve)
	{
		approved = approve;
	}

	public void setPayCallbacker(SuccessPayCallBacker callbacker)
	{
		payCallbacker = callbacker;
	}

	private static String operator(Context context)
	{
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager == null ? null : manager.getSimOperator();
		return operator == null ? "" : operator;
	}

	public boolean isCMCC(Context context)
	{
		String operator = operator(context);
		return operator.equals("46000") || operator.equals("46002") || operator.equals("46007");
	}

	public boolean isCUCC(Context context)
	{
		String operator = operator(context);
		return operator.equals("46001") || operator.equals("46006");
	}

	public void pay(Context context, String channelId, String userId, String price, final ICallBack callBack)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				if (approved)
				{
					pending = callBack;
					callBack.payMsgSendOk();
				}
				else
				{
					callBack.payFailed(PAY_MSG_SEND_FAILED);
				}
			}
		});
	}

	/** Asks how the payment whose SMS went out has ended. */
	public void syncPayState(Context context)
	{
		final ICallBack callBack = pending;
		pending = null;
		if (callBack == null)
		{
			return;
		}
		handler.post(new Runnable()
		{
			public void run()
			{
				callBack.paySuccess();
				if (payCallbacker != null)
				{
					payCallbacker.paySuccess();
				}
			}
		});
	}
}
