/*
 * Sends a caller-supplied list of command inputs through the sensor connection exactly as given,
 * without rebuilding or filtering them. call does this synchronously and then returns the retry
 * operation message.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;

import java.util.List;
import java.util.concurrent.Callable;

public class RetryFailedCommandOperation extends Operation implements Callable<String> {

  private final String TAG = RetryFailedCommandOperation.class.getSimpleName();
  private SensorConnection mConnection;
  private List<CommandInput> mCommandInputs;

  public RetryFailedCommandOperation(SensorConnection connection,
      List<CommandInput> commandInputs) {
    this.mConnection = Preconditions.checkNotNull(connection);
    // Any List is accepted here, while the firmware and write operations require an ArrayList;
    // only a null list is rejected.
    this.mCommandInputs = Preconditions.checkNotNull(commandInputs);
  }

  @Override
  public String call() {
    handleOperation();
    return Operations.ACTION_RETRY.getOperationMessage();
  }

  @Override
  protected void handleOperation() {
    Logger.d(TAG, "Running Retry failed commands in background");
    mConnection.connect(mCommandInputs);
  }
}
