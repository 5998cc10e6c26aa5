/*
 * Abstract unchecked error that keeps a Status code alongside its message.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.ble.command.error.Status;

public abstract class CharacteristicInterrogationRuntimeException extends ApplicationRuntimeException {
  private Status error;

  public CharacteristicInterrogationRuntimeException(Status error, String message) {
    // The status name is appended with no separator, e.g. "Empty characteristic
    // result.RESULT_EMPTY".
    super(message + error.name());
    this.error = error;
  }

  public Status getError() {
    return error;
  }
}
