/*
 * Reports DONE with the done string resource; being final, it cannot be subclassed to change
 * either value.
 */
package com.dortario.airqualityapp.generalhome.ble.connect.state;

import com.dortario.airqualityapp.generalhome.R;

public final class DoneState implements ConnectionState {

  @Override
  public Status getStatus() {
    return Status.DONE;
  }

  @Override
  public int getMessageResourceId() {
    return R.string.done;
  }
}
