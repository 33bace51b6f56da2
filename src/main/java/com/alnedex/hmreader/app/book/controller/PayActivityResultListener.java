/*
 * Runs when the recharge screen returns. On RESULT_OK it reloads the balance, and
 * RechargeBalanceCallback then retries the pay click. Any other result leaves the dialog as it is.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.common.base.ActivityResultListener;

class PayActivityResultListener implements ActivityResultListener {

    final BuyDialog dialog;

    PayActivityResultListener(BuyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            dialog.fetchBalance(new RechargeBalanceCallback(this));
        }
    }
}
