/*
 * Drives two recharge flows against PayModel. recharge() takes the carrier, price, user id and
 * phone from the view, creates a recharge and passes the returned record to
 * showCallMiguRechargeView. queryRechargeState() sends the view's recharge id and maps the
 * returned status string to one of three view callbacks.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

public class RechargePresenter {
	IRechargeView rechargeView;
	private PayModel payModel;

	public RechargePresenter(IRechargeView rechargeView) {
		this.rechargeView = rechargeView;
		payModel = new PayModel();
	}

	/**
	 * This flow has no onFinish handler and never calls showProgress or hideProgress; the view
	 * shows its own query state on start.
	 */
	public void queryRechargeState() {
		payModel.queryRechargeState(rechargeView.getRechargeId(), new RequestJSONCallback<String>() {
			@Override
			public void onFailure(GuGuException e) {
				rechargeView.showFailedView(e);
			}

			@Override
			public void onResponse(String response) {
				// Status "1" means success and "2" means failure; any other value, such as "0" or
				// null, goes to the still-recharging branch.
				if ("1".equals(response)) {
					rechargeView.onRechargeSuccess();
				} else if ("2".equals(response)) {
					rechargeView.onRechargeFailed();
				} else {
					rechargeView.onRecharging();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				rechargeView.showQueryRechargeStateView();
			}
		});
	}

	public void recharge() {
		// getUserId_2 supplies the user id here, not a getUserId method.
		payModel.recharge(rechargeView.getCarrier(), rechargeView.getPrice(), rechargeView.getUserId_2(), rechargeView.getPhone(),
				new RequestJSONCallback<RechargeRecord>() {
					@Override
					public void onFailure(GuGuException e) {
						rechargeView.showFailedView(e);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						rechargeView.hideProgress();
					}

					@Override
					public void onResponse(RechargeRecord response) {
						rechargeView.showCallMiguRechargeView(response);
					}

					@Override
					public void onStart() {
						super.onStart();
						rechargeView.showProgress();
					}
				});
	}
}
