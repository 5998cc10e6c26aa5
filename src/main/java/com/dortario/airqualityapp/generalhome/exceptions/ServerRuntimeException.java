/*
 * Unchecked error for server failures, passing the caller's message through unchanged.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

public class ServerRuntimeException extends ApplicationRuntimeException {
  public ServerRuntimeException(String s) {
    super(s);
  }
}
