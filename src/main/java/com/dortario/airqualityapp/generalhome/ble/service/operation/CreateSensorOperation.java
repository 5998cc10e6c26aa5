/*
 * Sends a CREATE_SENSOR command for every given sensor device, as one batch, through the sensor
 * connection. call runs handleOperation synchronously and then returns the create operation
 * message.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CreateSensorOperation extends Operation implements Callable<String> {

  private final String TAG = CreateSensorOperation.class.getSimpleName();
  private SensorConnection mConnection;
  private ArrayList<? extends SensorDevice> mSensorDevices;

  public CreateSensorOperation(SensorConnection connection,
      ArrayList<? extends SensorDevice> sensorDevices) {
    this.mConnection = Preconditions.checkNotNull(connection);
    this.mSensorDevices = Preconditions.checkNotNull(sensorDevices);
  }

  @Override
  public String call() {
    handleOperation();
    return Operations.ACTION_CREATE.getOperationMessage();
  }

  @Override
  protected void handleOperation() {
    Logger.d(TAG, "Running Download logs sensor creation in background");
    List<CommandInput> commandInputs = new ArrayList<>();
    // One command per device, in list order. Duplicate devices produce duplicate commands, and an
    // empty list still calls connect with an empty batch.
    for (SensorDevice sensorDevice : mSensorDevices) {
      // CREATE_SENSOR carries no extras, so null is passed where the download and refresh
      // operations pass a Bundle.
      commandInputs.add(new CommandInput(BleCommand.Command.CREATE_SENSOR, sensorDevice, null));
    }
    mConnection.connect(commandInputs);
  }
}
