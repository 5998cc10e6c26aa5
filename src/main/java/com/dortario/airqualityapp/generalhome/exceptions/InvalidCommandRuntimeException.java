/*
 * Unchecked error for an invalid command, with a fixed message.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

public class InvalidCommandRuntimeException extends ApplicationRuntimeException {

  public InvalidCommandRuntimeException() {
    super("Invalid Command");
  }
}
