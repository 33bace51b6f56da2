/*
 * Links an order confirmation screen to PayModel: confirmOrder sends the order id and maps the
 * callback events to view calls. Progress is shown on start and hidden on finish, and the result
 * is shown as a success or failure view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderConfirmView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

public class OrderConfirmPresenter {
	IOrderConfirmView orderConfirmView;
	private PayModel payModel;

	public OrderConfirmPresenter(IOrderConfirmView view) {
		this.orderConfirmView = view;
		payModel = new PayModel();
	}

	public void confirmOrder(String orderId) {
		payModel.confirmOrder(orderId, new RequestJSONCallback<String>() {
			@Override
			public void onFailure(GuGuException e) {
				orderConfirmView.showConfirmFailedView(e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				orderConfirmView.hideProgress();
			}

			@Override
			public void onResponse(String response) {
				// The parsed confirmation string is ignored; any response that reaches here counts
				// as a successful confirmation.
				orderConfirmView.showConfirmSuccessView();
			}

			@Override
			public void onStart() {
				super.onStart();
				orderConfirmView.showProgress();
			}
		});
	}
}
