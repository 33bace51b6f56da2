/*
 * Part of the stand-in for the vendor's carrier-billing module: the code-confirmation step of a
 * CUCC payment, which takes no payment here.
 */
package com.iflytek.pay.activity;

public class PayConfirmActivity extends PayStandInActivity
{
}
