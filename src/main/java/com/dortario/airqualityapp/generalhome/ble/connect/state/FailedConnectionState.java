/*
 * A FailedState for connection failures that reports FAILED_CONNECT with the fixed
 * connection_failed message and keeps the caller's message text in a private field.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class FailedConnectionState extends FailedState {

  private String message;

  public FailedConnectionState(String message) {
    this.message = message;
  }

  @Override
  public Status getStatus() {
    return Status.FAILED_CONNECT;
  }

  @Override
  public int getMessageResourceId() {
    return R.string.connection_failed;
  }
}
