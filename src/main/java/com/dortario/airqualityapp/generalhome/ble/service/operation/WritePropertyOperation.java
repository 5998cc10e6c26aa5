/*
 * Passes a batch of command inputs built by the caller straight to the sensor connection. call
 * does so synchronously and then returns the write operation message.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class WritePropertyOperation extends Operation implements Callable<String> {

  private final String TAG = WritePropertyOperation.class.getSimpleName();
  private SensorConnection mConnection;
  private ArrayList<CommandInput> mCommandInputs;

  public WritePropertyOperation(SensorConnection connection,
      ArrayList<CommandInput> commandInputs) {
    this.mConnection = Preconditions.checkNotNull(connection);
    // Only a null list is rejected; the inputs themselves are forwarded without inspection.
    this.mCommandInputs = Preconditions.checkNotNull(commandInputs);
  }

  @Override
  public String call() {
    handleOperation();
    return Operations.ACTION_WRITE.getOperationMessage();
  }

  @Override
  protected void handleOperation() {
    mConnection.connect(mCommandInputs);
  }
}
