/*
 * Refreshes the buy dialog when a balance load succeeds, then hands the loaded balance to an
 * optional follow-up callback. The start, failure and finish events do nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.d.BalanceCallback;

class BalanceLoadCallback implements BalanceCallback {
	
	final BuyDialog dialog;
	final BalanceCallback callback;
	
	BalanceLoadCallback(BuyDialog dialog, BalanceCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onBalanceStart() { }

	@Override
	public void onBalanceLoaded(BalanceInfo balanceInfo) {
		// The dialog is redrawn before the follow-up callback runs, so that callback sees the
		// current balance and finalPrice.
		dialog.refreshView(dialog.findChargeInfo());
		// A null follow-up is allowed: fetchBalance(null) from loadData and onResume only redraws.
		if (callback != null) {
			callback.onBalanceLoaded(balanceInfo);
		}
	}

	@Override
	public void onBalanceFailed(IflyException e) { }

	@Override
	public void onBalanceFinish() { }

}
