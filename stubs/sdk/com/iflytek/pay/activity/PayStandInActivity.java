/*
 * Part of the stand-in for the vendor's carrier-billing module: the screen its payment activities
 * show. Carrier billing can't be had here, so it says so, takes no payment and closes on its
 * button.
 */
package com.iflytek.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayStandInActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("话费支付不可用，未扣费（" + getIntent().getStringExtra("com.iflytek.read.PAY_PRICE") + " 元）");
		layout.addView(text);
		Button close = new Button(this);
		close.setText("返回");
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
