/*
 * Signals a failed characteristic lookup with status CHARACTERISTIC_NOT_FOUND; the message ends
 * with the characteristic name, then directly with the status name.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;

public class CharacteristicNotFoundException extends CharacteristicInterrogationRuntimeException {

  public CharacteristicNotFoundException(Characteristic characteristic) {
    super(Status.CHARACTERISTIC_NOT_FOUND, "Characteristic not found " + characteristic.name());
  }
}
