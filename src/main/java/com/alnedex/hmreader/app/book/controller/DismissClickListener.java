package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Dismiss action; returns RESULT_CANCELED unless an order already succeeded.
 */
class DismissClickListener implements View.OnClickListener {
	
	final BuyActivity_ activity;
	
	DismissClickListener(BuyActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onDismissRequested();
	}
	
}
