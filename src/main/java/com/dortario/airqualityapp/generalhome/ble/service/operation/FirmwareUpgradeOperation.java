/*
 * Forwards a batch of command inputs prepared by the caller to the sensor connection unchanged.
 * call does the forwarding synchronously and then returns the firmware-upgrade operation message.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FirmwareUpgradeOperation extends Operation implements Callable<String> {

  private final String TAG = FirmwareUpgradeOperation.class.getSimpleName();
  private SensorConnection mConnection;
  private ArrayList<CommandInput> mCommandInputs;

  public FirmwareUpgradeOperation(SensorConnection connection,
      ArrayList<CommandInput> commandInputs) {
    this.mConnection = Preconditions.checkNotNull(connection);
    // The commands are built elsewhere; this class neither creates nor inspects them and only
    // rejects a null list.
    this.mCommandInputs = Preconditions.checkNotNull(commandInputs);
  }

  @Override
  public String call() {
    handleOperation();
    return Operations.ACTION_FIRMWARE_UPGRADE.getOperationMessage();
  }

  @Override
  protected void handleOperation() {
    mConnection.connect(mCommandInputs);
  }
}
