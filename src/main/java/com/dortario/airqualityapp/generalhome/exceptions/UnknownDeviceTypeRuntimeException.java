/*
 * Unchecked error naming a hardware id that matches no known device type.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

public class UnknownDeviceTypeRuntimeException extends ApplicationRuntimeException {

  public UnknownDeviceTypeRuntimeException(int hardwareId) {
    super("Unknown Device Type " + hardwareId);
  }
}
