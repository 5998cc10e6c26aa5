/*
 * Unchecked error naming a hardware id that matches no known data type.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

public class UnknownDataTypeRuntimeException extends ApplicationRuntimeException {

  public UnknownDataTypeRuntimeException(int hardwareId) {
    super("Unknown Data Type " + hardwareId);
  }
}
