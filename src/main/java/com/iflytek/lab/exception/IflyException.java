package com.iflytek.lab.exception;

/**
 * A failed request: the server's status (or "http"/"network"/"data" for a failure on the way) and
 * its message.
 */
public class IflyException extends Exception {

  private final String code;

  public IflyException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
