/*
 * Unchecked error reporting that no stored sensor has the given MAC address.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

public class SensorNotInDatabaseRuntimeException extends ApplicationRuntimeException {
  public SensorNotInDatabaseRuntimeException(String macAddress) {
    super("Sensor " + macAddress + " not found in database.");
  }
}
