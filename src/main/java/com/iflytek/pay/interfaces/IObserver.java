package com.iflytek.pay.interfaces;

import com.iflytek.business.common.Result;

/**
 * Follows one request: onStart when it is sent, then onResult with its answer or onError with a
 * code.
 */
public interface IObserver
{
	public void onStart();

	public void onResult(Result result);

	public void onError(int errorCode);
}
