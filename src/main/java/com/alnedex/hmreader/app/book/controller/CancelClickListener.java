/*
 * Closes the purchase screen on click by calling onCloseRequested on the held activity.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	
	final BuyActivity_ activity;
	
	CancelClickListener(BuyActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onCloseRequested();
	}
	
}
