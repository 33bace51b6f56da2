/*
 * Part of the stand-in for the outside payment SDK that P1's recharge pages pay through (see
 * DripPay): a charge that the page's server made for an order, of which the app reads the channel.
 */
package com.iflytek.drip.entities;

public class Charge
{
	private final String channel;

	public Charge(String channel)
	{
		this.channel = channel;
	}

	/** The payment channel, e.g. "alipay" or "wxpay". */
	public String getChannel()
	{
		return channel;
	}
}
