/*
 * Reports COMMAND_EXECUTE and hands both the message resource and the determinate flag to the
 * wrapped Interrogator, so they can change as the interrogator does; a null interrogator fails
 * only when they are called.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.Interrogator;

public class InterrogationState implements ConnectionState {

  private Interrogator commandInterrogator;

  public InterrogationState(Interrogator commandInterrogator) {
    this.commandInterrogator = commandInterrogator;
  }

  public boolean isDeterminate() {
    return commandInterrogator.isDeterminate();
  }

  @Override
  public Status getStatus() {
    return Status.COMMAND_EXECUTE;
  }

  @Override
  public int getMessageResourceId() {
    return commandInterrogator.getResourceIdMessage();
  }
}
