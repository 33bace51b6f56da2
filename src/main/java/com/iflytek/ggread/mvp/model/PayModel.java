/*
 * Wraps each payment call to the server as one asynchronous POST: balance lookup, listing order
 * options, creating and confirming an order, creating a recharge and querying its status. Each
 * method builds its URL from a VersionInfo base and creates a fresh RequestManager. It then adds
 * form parameters, picks the parser class that turns the response body into the callback's type,
 * and enqueues the request so the result comes back through the RequestJSONCallback. No state is
 * kept between calls, so the methods can be called in any order.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.parser.BalanceParser;
import com.iflytek.ggread.mvp.parser.OrderCreationParser;
import com.iflytek.ggread.mvp.parser.OrderTypeParser;
import com.iflytek.ggread.mvp.parser.RechargeRecordParser;
import com.iflytek.ggread.mvp.parser.RechargeStateParser;
import com.iflytek.ggread.mvp.parser.migu.OrderConfirmParser;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;

import java.util.ArrayList;

public class PayModel {

	public void balance(String userId, RequestJSONCallback<Float> callback) {
		// Balance goes to PLUGIN_SERVER_URL and is the only request here sent without
		// signature(true); every other method targets MIGU_SERVER with signing enabled.
		String url = VersionInfo.PLUGIN_SERVER_URL + "pay/getbalance.ajax";
		RequestManager requestManager = RequestManager.newInstance();
		requestManager.post().url(url).addParams("userid", userId).parser(BalanceParser.class).enqueue(callback);
	}

	public void confirmOrder(String orderId, RequestJSONCallback<String> callback) {
		String url = VersionInfo.MIGU_SERVER + "/order/confirmation";
		RequestManager requestManager = RequestManager.newInstance();
		requestManager.post().url(url).addParams("orderid", orderId).signature(true).parser(OrderConfirmParser.class).enqueue(callback);
	}

	public void createOrder(String userId, String bookId, String chapterSort, String type, RequestJSONCallback<String> callback) {
		String url = VersionInfo.MIGU_SERVER + "/order/creation";
		RequestManager requestManager = RequestManager.newInstance();
		requestManager.post().url(url).addParams("bookid", bookId).addParams("chaptersort", chapterSort).addParams("userid", userId)
				.addParams("type", type).signature(true).parser(OrderCreationParser.class).enqueue(callback);
	}

	/**
	 * OrderTypeParser's parseList returns an empty list, not null, when the response has no
	 * orderList, so a successful callback can carry zero options.
	 */
	public void orderType(String userId, String bookId, String chapterSort, RequestJSONCallback<ArrayList<OrderType>> callback) {
		String url = VersionInfo.MIGU_SERVER + "/order/list";
		RequestManager requestManager = RequestManager.newInstance();
		requestManager.post().url(url).addParams("bookid", bookId).addParams("chaptersort", chapterSort).addParams("userid", userId)
				.signature(true).parser(OrderTypeParser.class).enqueue(callback);
	}

	public void queryRechargeState(String rechargeId, RequestJSONCallback<String> callback) {
		String url = VersionInfo.MIGU_SERVER + "/recharge/query";
		RequestManager requestManager = RequestManager.newInstance();
		requestManager.post().url(url).addParams("rechargeid", rechargeId).signature(true).parser(RechargeStateParser.class)
				.enqueue(callback);
	}

	/**
	 * Price goes out as a string, while RechargeRecordParser fills the record's price from the
	 * response's coin field.
	 */
	public void recharge(String carrier, String price, String userId, String phone, RequestJSONCallback<RechargeRecord> callback) {
		String url = VersionInfo.MIGU_SERVER + "/recharge/creation";
		RequestManager requestManager = RequestManager.newInstance();
		requestManager.post().url(url).addParams("carrier", carrier).addParams("price", price).addParams("userid", userId)
				.addParams("phone", phone).signature(true).parser(RechargeRecordParser.class).enqueue(callback);
	}

}
