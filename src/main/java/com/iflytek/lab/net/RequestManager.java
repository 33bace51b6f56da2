/*
 * Runs each Request on the shared background pool: it form-encodes the parameters, sends them by
 * HttpURLConnection, reads the body as UTF-8, checks the envelope's status and turns its data node
 * into the result, then posts that result or the IflyException to the callback through Dispatch,
 * ending with onFinish.
 */
package com.iflytek.lab.net;

import com.google.gson.Gson;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.util.handler.Dispatch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs requests off the UI thread and reports each one to its callback on the UI thread.
 */
public class RequestManager {

  private static final int STATUS_OK = 1000;
  private static RequestManager instance;

  private final Gson gson = new Gson();

  public static synchronized RequestManager getInstance() {
    if (instance == null) {
      instance = new RequestManager();
    }
    return instance;
  }

  /** Called on the UI thread, which the callback's onStart runs on at once. */
  public void enqueue(final Request request) {
    request.callback.onStart();
    CommonExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // A failure is carried as the result itself, so one posted task reports either outcome;
        // execute wraps every error it catches into an IflyException.
        Object result;
        try {
          result = execute(request);
        } catch (IflyException e) {
          result = e;
        }
        final Object outcome = result;
        Dispatch.getInstance().postByUIThread(new Runnable() {
          @Override
          public void run() {
            // A null result, such as an answer without data, still goes to onResponse.
            if (outcome instanceof IflyException) {
              request.callback.onFailure((IflyException) outcome);
            } else {
              request.callback.onResponse(outcome);
            }
            request.callback.onFinish();
          }
        });
      }
    });
  }

  private Object execute(Request request) throws IflyException {
    String body;
    try {
      StringBuilder form = new StringBuilder();
      for (Map.Entry<String, String> param : request.params.entrySet()) {
        // Keys and values are URL-encoded as UTF-8 and joined by &, so a = "x y" and b = 2 give
        // a=x+y&b=2.
        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
      }
      boolean get = "GET".equals(request.method);
      // GET sends the form in the URL, after & when the URL already has a query and after ?
      // otherwise; POST sends it as the body.
      String url = get && form.length() > 0 ? request.url + (request.url.contains("?") ? "&" : "?") + form : request.url;
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      connection.setRequestMethod(request.method);
      if (!get) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream output = connection.getOutputStream();
        output.write(form.toString().getBytes("UTF-8"));
        output.close();
      }
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IflyException("http", "HTTP " + connection.getResponseCode());
      }
      InputStream input = connection.getInputStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      for (int n; (n = input.read(chunk)) != -1; ) {
        buffer.write(chunk, 0, n);
      }
      input.close();
      body = buffer.toString("UTF-8");
    } catch (IflyException e) {
      // Rethrown so that a bad HTTP status keeps the code "http" instead of becoming "network".
      throw e;
    } catch (Exception e) {
      throw new IflyException("network", String.valueOf(e.getMessage()));
    }
    try {
      JSONObject root = new JSONObject(body);
      // A missing status reads as 0 and fails with code "0"; status 1006 fails with code "1006".
      if (root.optInt("status") != STATUS_OK) {
        throw new IflyException(String.valueOf(root.optInt("status")), root.optString("message"));
      }
      Object data = root.opt("data");
      if (request.parser != null) {
        // optJSONObject hands the parser null when data is absent or is not an object.
        return request.parser.parse(root.optJSONObject("data"));
      }
      // Without a parser the result is null unless data is present, not JSON null and a type was
      // given; bad JSON or a Gson failure ends in code "data".
      return data == null || data == JSONObject.NULL || request.type == null ? null : gson.fromJson(data.toString(), request.type);
    } catch (IflyException e) {
      throw e;
    } catch (Exception e) {
      throw new IflyException("data", String.valueOf(e.getMessage()));
    }
  }
}
