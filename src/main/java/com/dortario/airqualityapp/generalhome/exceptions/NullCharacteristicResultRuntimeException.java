/*
 * Thrown when a characteristic read yields no result; it carries the RESULT_EMPTY status and a
 * fixed message.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.ble.command.error.Status;

public class NullCharacteristicResultRuntimeException extends CharacteristicInterrogationRuntimeException {
  public NullCharacteristicResultRuntimeException() {
    super(Status.RESULT_EMPTY, "Empty characteristic result.");
  }
}
