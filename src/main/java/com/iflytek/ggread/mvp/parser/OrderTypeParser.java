/*
 * Builds OrderType values from JSON. parse reads the type, coin and description of one object.
 * parseList pulls out the orderList array and hands its text to AbstractParser's list parsing.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.OrderType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeParser extends AbstractParser<OrderType> {

	@Override
	public OrderType parse(String content) {
		OrderType orderType = null;
		try {
			JSONObject json = new JSONObject(content);
			orderType = new OrderType();
			orderType.setType(json.optString("type"));
			orderType.setCoin(json.optInt("coin"));
			orderType.setDescription(json.optString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderType;
	}

	@Override
	public ArrayList<OrderType> parseList(String content) throws JSONException {
		JSONObject jObject = new JSONObject(content);
		JSONArray dataArray = jObject.optJSONArray("orderList");
		// No order list means no order options.
		if (dataArray == null) {
			return new ArrayList<OrderType>();
		}

		// The array is turned back into text because the inherited parseList takes a string.
		return super.parseList(dataArray.toString());
	}
}
