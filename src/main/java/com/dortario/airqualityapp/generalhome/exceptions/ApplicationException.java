/*
 * Checked base error that carries a message and maps to the default error string resource.
 */
package com.dortario.airqualityapp.generalhome.exceptions;

import com.dortario.airqualityapp.generalhome.R;

public class ApplicationException extends Exception {
  public ApplicationException(String s) {
    super(s);
  }

  public int getErrorResourceId(){
    return R.string.error_default_message;
  }
}
