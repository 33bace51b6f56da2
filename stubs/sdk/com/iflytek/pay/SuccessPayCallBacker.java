/*
 * Part of the stand-in for the vendor's carrier-billing module: told when a payment has gone
 * through. The owner names who registered it.
 */
package com.iflytek.pay;

public abstract class SuccessPayCallBacker
{
	public SuccessPayCallBacker(String owner)
	{
	}

	public abstract void paySuccess();
}
