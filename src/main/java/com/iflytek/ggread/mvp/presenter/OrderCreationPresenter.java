/*
 * Links an order creation screen to PayModel: createOrder forwards the user, book, chapterSort and
 * order type values and reports the outcome to the view. Progress is shown on start and hidden on
 * finish.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderCreationView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

public class OrderCreationPresenter {
	IOrderCreationView orderCreationView;
	private PayModel payModel;

	public OrderCreationPresenter(IOrderCreationView view) {
		this.orderCreationView = view;
		payModel = new PayModel();
	}

	/**
	 * orderType is sent to the server as the request's type parameter.
	 */
	public void createOrder(String userId, String bookId, String chapterSort, String orderType) {
		payModel.createOrder(userId, bookId, chapterSort, orderType, new RequestJSONCallback<String>() {
			@Override
			public void onFailure(GuGuException e) {
				orderCreationView.showCreationFailedView(e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				orderCreationView.hideProgress();
			}

			@Override
			public void onResponse(String response) {
				// The string produced by OrderCreationParser is passed to the view unchanged.
				orderCreationView.showCreationSuccessView(response);
			}

			@Override
			public void onStart() {
				super.onStart();
				orderCreationView.showProgress();
			}
		});
	}
}
