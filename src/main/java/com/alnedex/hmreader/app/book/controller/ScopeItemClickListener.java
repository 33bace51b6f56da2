/*
 * Handles a tap on a batch scope. It records the tapped scope as selectedScope and redraws prices
 * for it. A single-chapter scope redraws without charge info, so chapter prices apply. A larger
 * scope uses a matching loaded option, or loads one for scope.count chapters and lets
 * LastChargeCallback redraw.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.AdapterView;

import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.ConfigInfo;
import com.alnedex.hmreader.app.book.loader.ChaptersChargeLoader;

class ScopeItemClickListener implements AdapterView.OnItemClickListener {
	
	final BuyDialog dialog;
	
	ScopeItemClickListener(BuyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/* dialog.scopeAdapter.getSelected() == position不需要重复刷新 */
		if (dialog.scopeAdapter.getSelected() == position) return;
		dialog.scopeAdapter.setSelected(position);
		dialog.selectedScope = (ConfigInfo.BatchOrderChapterScope) dialog.scopeAdapter.getItem(position);
		ConfigInfo.BatchOrderChapterScope scope = dialog.scopeAdapter.getSelectedScope();
		if (scope.count > 1) {
            // findChargeInfo matches selectedScope.count against the loaded options'
            // chargeChapters, and clears dialog.chargeInfo when none matches.
            ChaptersChargeInfo chargeInfo = dialog.findChargeInfo();
            if (chargeInfo == null) {
                new ChaptersChargeLoader().load(dialog.book, dialog.chapter, scope.count, new LastChargeCallback(this));
            } else {
                dialog.refreshView(chargeInfo);
            }
		} else {
		    dialog.refreshView(null);
		}
	}
}
