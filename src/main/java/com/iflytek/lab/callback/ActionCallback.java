package com.iflytek.lab.callback;

import com.iflytek.lab.exception.IflyException;

/**
 * Events of one request, all on the UI thread: onStart, then onResponse or onFailure, then
 * onFinish.
 */
public abstract class ActionCallback<T> {

  public void onStart() {
  }

  public abstract void onResponse(T response);

  public abstract void onFailure(IflyException exception);

  public void onFinish() {
  }
}
