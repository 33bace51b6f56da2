/*
 * Loads the order options for a book and chapterSort through PayModel and hands the parsed list to
 * the view. Progress is shown on start and hidden on finish, and a failure is passed to showError.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

import java.util.ArrayList;

public class OrderTypePresenter {
	IOrderTypeView orderTypeView;
	private PayModel payModel;

	public OrderTypePresenter(IOrderTypeView orderTypeView) {
		this.orderTypeView = orderTypeView;
		payModel = new PayModel();
	}

	public void loadOrderType(String userId, String bookId, String chapterSort) {
		payModel.orderType(userId, bookId, chapterSort, new RequestJSONCallback<ArrayList<OrderType>>() {
			@Override
			public void onFailure(GuGuException e) {
				orderTypeView.showError(e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				orderTypeView.hideProgress();
			}

			@Override
			public void onResponse(ArrayList<OrderType> data) {
				// The list may be empty, when the server sent no orderList, so the view must
				// handle zero options.
				orderTypeView.showOrderType(data);
			}

			@Override
			public void onStart() {
				super.onStart();
				orderTypeView.showProgress();
			}
		});
	}
}
