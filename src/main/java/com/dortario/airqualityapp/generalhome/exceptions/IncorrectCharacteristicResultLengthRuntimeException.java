/*
 * Thrown when a characteristic result's byte length differs from the expected length; it carries
 * the RESULT_INVALID status.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.ble.command.error.Status;

public class IncorrectCharacteristicResultLengthRuntimeException extends CharacteristicInterrogationRuntimeException {
  public IncorrectCharacteristicResultLengthRuntimeException() {
    super(Status.RESULT_INVALID, "Byte result length is different from expected");
  }
}
