/*
 * Builds one command per listed sensor and sends the whole batch through the connection. A sensor
 * gets a DOWNLOAD_LOGS command when its period has elapsed since its last download and reset, and
 * an IMMEDIATE_READ otherwise. Each command carries a device built from the sensor's address, name
 * and type, plus its SensorData. call runs this synchronously and returns the refresh operation
 * message.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RefreshSensorDataOperation extends Operation implements Callable<String> {

    private SensorConnection mConnection;
    private ArrayList<SensorData> mSensorDataList;

    public RefreshSensorDataOperation(SensorConnection connection,
            ArrayList<SensorData> sensorDataList) {
        this.mConnection = Preconditions.checkNotNull(connection);
        this.mSensorDataList = Preconditions.checkNotNull(sensorDataList);
    }

    @Override
    public String call() {
        handleOperation();
        return Operations.ACTION_REFRESH.getOperationMessage();
    }

    @Override
    protected void handleOperation() {

        List<CommandInput> commandInputs = new ArrayList<>();
        // Unlike the auto download, no sensor is skipped, so the batch is always as long as the
        // list; an empty list still reaches connect.
        for (SensorData sensor : mSensorDataList) {
            SensorDevice connectedDevice = SensorDeviceFactory.create(sensor.getAddress(),
                    sensor.getName(), sensor.getDeviceType());

            Bundle extras = new Bundle();
            extras.putParcelable("SENSOR_DATA", sensor);
            // Both branches carry the same device and extras; only the command type depends on
            // hasNewData.
            if (hasNewData(sensor)) {
                commandInputs.add(new CommandInput(BleCommand.Command.DOWNLOAD_LOGS, connectedDevice, extras));
            } else {
                commandInputs.add(new CommandInput(BleCommand.Command.IMMEDIATE_READ, connectedDevice, extras));
            }
        }
        mConnection.connect(commandInputs);
    }
}
