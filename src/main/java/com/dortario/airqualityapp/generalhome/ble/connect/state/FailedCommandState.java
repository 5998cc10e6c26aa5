/*
 * A FailedState reporting FAILED_COMMAND with the command_failed message, so an instanceof
 * FailedState check matches it too.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public class FailedCommandState extends FailedState {

  @Override
  public Status getStatus() {
    return Status.FAILED_COMMAND;
  }

  @Override
  public int getMessageResourceId() {
    return R.string.command_failed;
  }
}
