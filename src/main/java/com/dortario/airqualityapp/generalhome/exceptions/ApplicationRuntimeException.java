/*
 * Unchecked abstract base for application errors; subclasses keep the default error string
 * resource unless they override getErrorResourceId.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.R;

public abstract class ApplicationRuntimeException extends RuntimeException {

  public ApplicationRuntimeException(String message) {
    super(message);
  }

  public int getErrorResourceId(){
    return R.string.error_default_message;
  }
}
