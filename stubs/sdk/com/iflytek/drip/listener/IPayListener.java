/*
 * Part of the stand-in for the outside payment SDK (see DripPay): how a payment ends.
 */
package com.iflytek.drip.listener;

import com.iflytek.drip.entities.Charge;

public interface IPayListener
{
	void onSuccess(Charge charge);

	void onCancel(Charge charge);

	void onError(Charge charge, String errorCode, String message);
}
