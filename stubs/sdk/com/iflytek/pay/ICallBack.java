/*
 * Part of the stand-in for the vendor's carrier-billing module (stubs/sdk/com/iflytek/pay): how a
 * payment ends.
 */
package com.iflytek.pay;

public interface ICallBack
{
	public void payTimeout(int state);

	public void payMsgSendOk();

	public void paySuccess();

	public void payFailed(int state);
}
