/*
 * Reads the balance field of a JSON response as a float; a missing field yields NaN, not zero.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceParser extends AbstractParser<Float> {
	@Override
	public Float parse(String content) throws JSONException {
		float balance = 0;
		JSONObject json = new JSONObject(content);
		balance = (float) json.optDouble("balance");
		return balance;
	}
}
