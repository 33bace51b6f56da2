/*
 * Handles a charge load started for one tapped scope. The last entry of the returned list becomes
 * the dialog's chargeInfo and the view is redrawn with it. An empty result keeps the earlier
 * chargeInfo, and errors show the exception's message.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChaptersChargeLoader;

import java.util.List;

class LastChargeCallback implements ChaptersChargeLoader.ChaptersChargeCallback {
	
	final ScopeItemClickListener parent;
	
	LastChargeCallback(ScopeItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onChargesLoaded(List<ChaptersChargeInfo> infos) {
		if (!ListUtils.isEmpty(infos)) {
			parent.dialog.chargeInfo = infos.get(infos.size() - 1);
            if (parent.dialog.chargeInfo != null) {
                parent.dialog.refreshView(parent.dialog.chargeInfo);
            }
		}
	}

	@Override
	public void onChargesError(IflyException e) {
		if (e != null) {
			parent.dialog.showError(e.getMessage());
		}
	}
}
