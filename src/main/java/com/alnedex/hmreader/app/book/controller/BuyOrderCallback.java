/*
 * Drives the buy dialog through the events of one payment. onPayStart locks the pay button and the
 * scope grid. onPayError shows a failure toast, restores the button text, unlocks both views and
 * logs the exception and a charge stat with an error code. onPaySuccess stores the order for
 * finish to return, saves the auto-buy switch, records the purchased chapters, starts a book sync,
 * logs the charge stat and closes the dialog.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.Toast;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.book.download.BookChargeHelper;
import com.alnedex.hmreader.app.book.pay.PayListener;
import com.alnedex.hmreader.app.mine.loader.BookSyncTask;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.StatLogger;
import com.alnedex.hmreader.common.widget.ToastHelper;

class BuyOrderCallback implements PayListener {
	
	final BuyDialog dialog;
	
	BuyOrderCallback(BuyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPayStart() {
	    dialog.payButton.setText(R.string.paying);
	    dialog.payButton.setEnabled(false);
	    dialog.scopeGrid.setEnabled(false);
	}

	@Override
    public void onPayEnd() {

    }

    @Override
	public void onPayError(IflyException e) {
        ToastHelper.show(dialog, dialog.getString(R.string.pay_failure));
		dialog.updateButtonText();
		dialog.payButton.setEnabled(true);
		dialog.scopeGrid.setEnabled(true);
		String bookInfo = dialog.book.toString();
        ExceptionHandler.logException("error.pay", new Exception("购买书籍失败:" + e + "\n" + bookInfo));
        // A null exception is logged with the code "failed".
        String errorCode = e != null ? e.getCode() : "failed";
        StatLogger.logCharge(dialog.getPagePath(), dialog.book, dialog.payType, dialog.finalPrice, dialog.originalPrice, false, errorCode, dialog.activityInfo);
	}

	@Override
	public void onPaySuccess(OrderChapterInfo result) {
		dialog.showToast(R.string.pay_success, Toast.LENGTH_LONG);
        dialog.orderResult = result;
		//自动买
		if ((dialog.selectedScope != null && dialog.selectedScope.count == 1) ||
				dialog.book.isVt9Book() && dialog.book.isChargeByChapter()) {
            // The switch is saved only for a single-chapter scope or a per-chapter vt9 book. A
            // hidden or missing check box saves it as off.
            boolean isChecked = false;
			if (dialog.autoBuyCheck != null && dialog.autoBuyCheck.getVisibility() == View.VISIBLE) {
			    isChecked = dialog.autoBuyCheck.isChecked();
			}
			dialog.saveAutoBuy(isChecked);
		}
		//保存购买记录
		if (!dialog.book.isVt9Book()) {
			if (dialog.book.isChargeByChapter() && dialog.selectedScope != null) {
			    // A per-chapter purchase passes the current chapter id and the scope's count. A
			    // per-book purchase passes 1 and latestChapterCount. Vt9 books record nothing
			    // here.
			    BookChargeHelper.recordCharge(dialog.book.bookId,
			            dialog.chapter.chapterId, dialog.selectedScope.count, null);
			} else if (dialog.book.isChargeByBook()) {
			    BookChargeHelper.recordCharge(dialog.book.bookId,
			            1, dialog.book.latestChapterCount, null);
			}
		}
		new BookSyncTask(null).sync(dialog.book.bookId);

        StatLogger.logCharge(dialog.getPagePath(), dialog.book, dialog.payType, dialog.finalPrice, dialog.originalPrice, false, "success", dialog.activityInfo);

        // finish sees orderResult and returns it to the caller with RESULT_OK.
        dialog.finish();
	}

}
