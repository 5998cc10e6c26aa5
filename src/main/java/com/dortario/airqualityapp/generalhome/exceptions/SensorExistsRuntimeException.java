/*
 * Unchecked error whose message is only the given sensor id.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

public class SensorExistsRuntimeException extends ApplicationRuntimeException {

  public SensorExistsRuntimeException(String sensorId) {
    super(sensorId);
  }
}
