/*
 * Receives the batch chapter scopes computed for a per-chapter book, installs them in the dialog's
 * scope grid, and preselects the first scope as selectedScope. An empty or null list leaves the
 * grid and the selection unchanged.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.book.adapter.BatchScopeAdapter;
import com.alnedex.hmreader.app.book.loader.BatchOrderCalculator;

import java.util.List;

class BatchScopeLoadCallback implements BatchOrderCalculator.BatchOrderCallback {
	
	final BuyDialog dialog;
	
	BatchScopeLoadCallback(BuyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onBatchOrdersComputed(List<ConfigInfo.BatchOrderChapterScope> orders) {
		if (!ListUtils.isEmpty(orders)) {
			dialog.scopeAdapter = new BatchScopeAdapter(dialog.context, orders);
			dialog.scopeGrid.setAdapter(dialog.scopeAdapter);
			// Item 0 becomes the default scope, and findChargeInfo later matches its count.
			dialog.selectedScope = (ConfigInfo.BatchOrderChapterScope) dialog.scopeAdapter.getItem(0);
		}
	}

}
