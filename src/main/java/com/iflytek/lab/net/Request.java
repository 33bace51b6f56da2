package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the server, built in a chain and run by RequestManager. The answer is the
 * envelope {"status":1000,"data":...}; the data node becomes the callback's object through the
 * parser, or else through Gson as the given type.
 */
public class Request {

  String method = "POST";
  String url;
  final Map<String, String> params = new LinkedHashMap<>();
  AbstractParser parser;
  Type type;
  ActionCallback callback;

  public static Request newInstance() {
    return new Request();
  }

  public Request get() {
    method = "GET";
    return this;
  }

  public Request url(String url) {
    this.url = url;
    return this;
  }

  public Request addParams(String key, String value) {
    params.put(key, value);
    return this;
  }

  public Request addParams(String key, int value) {
    return addParams(key, String.valueOf(value));
  }

  public Request parser(AbstractParser parser) {
    this.parser = parser;
    return this;
  }

  public Request type(Type type) {
    this.type = type;
    return this;
  }

  public Request callback(ActionCallback callback) {
    this.callback = callback;
    return this;
  }
}
