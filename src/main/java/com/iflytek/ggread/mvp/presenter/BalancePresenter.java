/*
 * Links a balance screen to PayModel: balance() reads the user id from the view, starts the
 * request and sends each callback event back to the view. Progress is shown on start, then the
 * balance or the error, and progress is hidden on finish.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IBalanceView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

public class BalancePresenter {
	IBalanceView balanceView;
	private PayModel payModel;

	public BalancePresenter(IBalanceView balanceView) {
		this.balanceView = balanceView;
		payModel = new PayModel();
	}

	public void balance() {
		payModel.balance(this.balanceView.getUserId(), new RequestJSONCallback<Float>() {
			@Override
			public void onFailure(GuGuException e) {
				balanceView.showError(e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				balanceView.hideProgress();
			}

			@Override
			public void onResponse(Float response) {
				// The value can be NaN when the server omits the balance field, since
				// BalanceParser does not default it.
				balanceView.showBalance(response);
			}

			@Override
			public void onStart() {
				super.onStart();
				balanceView.showProgress();
			}
		});
	}
}
