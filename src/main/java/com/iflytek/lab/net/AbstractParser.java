package com.iflytek.lab.net;

import org.json.JSONObject;

/**
 * Turns the data node of a response into the object handed to the request's callback.
 */
public abstract class AbstractParser {

  public abstract Object parse(JSONObject jsonObject);
}
