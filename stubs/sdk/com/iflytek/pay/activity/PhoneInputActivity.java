/*
 * Part of the stand-in for the vendor's carrier-billing module: the phone-number step of a CMCC
 * payment, which takes no payment here.
 */
package com.iflytek.pay.activity;

public class PhoneInputActivity extends PayStandInActivity
{
}
