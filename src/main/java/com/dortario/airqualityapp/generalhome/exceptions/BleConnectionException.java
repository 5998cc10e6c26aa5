/*
 * Checked connection error that keeps its parent's default error resource.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

public class BleConnectionException extends ApplicationException {
  public BleConnectionException(String s) {
    super(s);
  }
}
