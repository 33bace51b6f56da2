/*
 * Forwards a click on the pay button to BuyDialog.onPayClick through SingleClickListener's
 * onSingleClick.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.alnedex.hmreader.common.widget.SingleClickListener;

class BuyButtonListener extends SingleClickListener {
	
	final BuyDialog dialog;
	
	BuyButtonListener(BuyDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onSingleClick(View v) {
		dialog.onPayClick();
	}
}
