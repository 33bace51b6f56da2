/*
 * Maps a recharge creation response into a RechargeRecord, copying its id, carrier, type, coin,
 * port, message and url.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.RechargeRecord;

import org.json.JSONObject;

public class RechargeRecordParser extends AbstractParser<RechargeRecord> {

	@Override
	public RechargeRecord parse(String content) {
		RechargeRecord record = null;
		try {
			JSONObject json = new JSONObject(content);
			record = new RechargeRecord();
			// The response key rechargeId fills the id, and coin fills the price.
			record.setId(json.optString("rechargeId"));
			record.setCarrier(json.optString("carrier"));
			record.setType(json.optString("type"));
			record.setPrice(json.optInt("coin"));
			record.setPort(json.optString("port"));
			record.setMessage(json.optString("message"));
			record.setUrl(json.optString("url"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, not just a JSON error, resets this to null, so a half-filled record
			// is never returned.
			record = null;
		}
		return record;
	}

}
