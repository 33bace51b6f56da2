/*
 * Stores the charge options loaded for the current chapter in the dialog's chargeInfoList,
 * replacing the old ones, and shows load errors through showError. Only per-book books redraw at
 * once; per-chapter books use the list when a scope is tapped.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChaptersChargeLoader;

import java.util.List;

class ChargeChaptersCallback implements ChaptersChargeLoader.ChaptersChargeCallback {
	
	final BuyDialog dialog;
	
	ChargeChaptersCallback(BuyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onChargesLoaded(List<ChaptersChargeInfo> infos) {
		if (!ListUtils.isEmpty(infos)) {
			dialog.chargeInfoList.clear();
			dialog.chargeInfoList.addAll(infos);

			if (dialog.book.isChargeByBook()) {
			    dialog.refreshView(dialog.findChargeInfo());
			}
		}
	}

	@Override
	public void onChargesError(IflyException e) {
		if (e != null) {
			dialog.showError(e.getMessage());
		}
	}
}
